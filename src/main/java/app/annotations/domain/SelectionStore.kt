package app.annotations.domain

import kotlinx.coroutines.flow.Flow

interface SelectionStore {
    val selectedItems: Flow<List<SelectionItem>>

    fun observeActiveId(): Flow<SelectionItem>

    /**
     * Null when nothing is active.
     */
    val activeId: SelectionItem?

    fun select(item: SelectionItem)

    fun unselect(item: SelectionItem)

    fun clear()

    fun selectAll()

    fun unselectAll()
}
