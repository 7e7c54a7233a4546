/*
 * Converts each emitted VersionEntity list to DocumentVersion with toDto, keeping order and size,
 * and emits the result downstream.
 */
package app.annotations.data

import app.annotation.DocumentVersion
import app.entity.VersionEntity
import kotlinx.coroutines.flow.FlowCollector

class ResourceMapCollector(
    private val collector: FlowCollector<List<DocumentVersion>>
) : FlowCollector<List<VersionEntity>> {
    override suspend fun emit(value: List<VersionEntity>) {
        collector.emit(value.map { it.toDto() })
    }
}
