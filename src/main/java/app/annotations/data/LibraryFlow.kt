/*
 * Adapts a flow of document entity lists into a flow of Document2 lists. Each collect call
 * collects the upstream again through a LibraryMapCollector that converts every emission.
 */
package app.annotations.data

import app.annotation.Document2
import app.entity.DocumentWithVersionsAndCategoriesEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LibraryFlow(
    private val upstream: Flow<List<DocumentWithVersionsAndCategoriesEntity>>
) : Flow<List<Document2>> {

    override suspend fun collect(collector: FlowCollector<List<Document2>>) {
        upstream.collect(LibraryMapCollector(collector))
    }
}
