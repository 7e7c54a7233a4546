/*
 * Wraps a flow of VersionEntity lists so collectors receive DocumentVersion lists. Each collect
 * restarts the upstream and maps it through ResourceMapCollector.
 */
package app.annotations.data

import app.annotation.DocumentVersion
import app.entity.VersionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ResourceFlow(
    private val upstream: Flow<List<VersionEntity>>
) : Flow<List<DocumentVersion>> {

    override suspend fun collect(collector: FlowCollector<List<DocumentVersion>>) {
        upstream.collect(ResourceMapCollector(collector))
    }
}
