/*
 * Takes each entity list the upstream emits and passes downstream a Document2 list of the same
 * size and order, built with toDto.
 */
package app.annotations.data

import app.annotation.Document2
import app.entity.DocumentWithVersionsAndCategoriesEntity
import kotlinx.coroutines.flow.FlowCollector

class LibraryMapCollector(
    private val collector: FlowCollector<List<Document2>>
) : FlowCollector<List<DocumentWithVersionsAndCategoriesEntity>> {
    override suspend fun emit(value: List<DocumentWithVersionsAndCategoriesEntity>) {
        // An empty upstream list is still emitted, as an empty list.
        collector.emit(value.map { it.toDto() })
    }
}
