/*
 * Holds a selection of LastPosition items plus one active item, readable both as Flows and
 * synchronously.
 */
package app.annotations.domain

import kotlinx.coroutines.flow.Flow

interface SelectionStore {
    fun observeSelection(): Flow<List<LastPosition>>

    fun observeActiveItem(): Flow<LastPosition?>

    fun getActiveItem(): LastPosition?

    fun selectItem(entity: LastPosition?)

    fun deselectItem(entity: LastPosition)

    fun clearSelection()

    fun selectAll()

    fun deselectAll()
}
