package app.annotations.domain

import kotlinx.coroutines.flow.Flow

interface SelectionStore {
    val selectedItems: Flow<List<LastPosition>>

    fun observeActiveId(): Flow<LastPosition>

    /**
     * Null when nothing is active.
     */
    val activeId: LastPosition?

    fun select(item: LastPosition)

    fun unselect(item: LastPosition)

    fun clear()

    fun selectAll()

    fun unselectAll()
}
