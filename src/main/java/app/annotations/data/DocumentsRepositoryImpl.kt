package app.annotations.data

import app.annotation.Document2
import app.annotation.DocumentVersion
import app.entity.DocumentWithVersionsAndCategoriesEntity
import app.entity.VersionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class DocumentsRepositoryImpl(
    private val appDatabase: AppDatabase,
) {
    // Falls back to an empty list when no version is selected or the DAO returns no flow.
    internal class NewerMissingPagesFlatMap(
        private val repository: DocumentsRepositoryImpl,
        private val versionId: Long,
    ) {
        suspend fun invokeFlow(
            collector: FlowCollector<List<Long>>,
            selectedVersion: VersionEntity?,
        ) {
            val source =
                if (selectedVersion != null) {
                    repository.appDatabase.pageDao().observeMissingPageIds(
                        userVersionId = versionId,
                        otherUserVersionId = selectedVersion.versionId,
                    ) ?: flowOf(emptyList())
                } else {
                    flowOf(emptyList())
                }
            // emitAll keeps forwarding until the source completes, so this call suspends for as
            // long as the DAO flow stays active.
            collector.emitAll(source)
        }
    }

    /**
     * Same query and fallbacks as the newer-pages variant; the argument order is identical, so
     * only the versionId passed in decides the direction of the comparison.
     */
    internal class OlderMissingPagesFlatMap(
        private val repository: DocumentsRepositoryImpl,
        private val versionId: Long,
    ) {
        suspend fun invokeFlow(
            collector: FlowCollector<List<Long>>,
            selectedVersion: VersionEntity?,
        ) {
            val source =
                if (selectedVersion != null) {
                    repository.appDatabase.pageDao().observeMissingPageIds(
                        userVersionId = versionId,
                        otherUserVersionId = selectedVersion.versionId,
                    ) ?: flowOf(emptyList())
                } else {
                    flowOf(emptyList())
                }
            collector.emitAll(source)
        }
    }

    /**
     * Adapts each upstream emission one-to-one; a null entity maps to a null DTO rather than being
     * dropped, so collectors can tell that the document is absent.
     */
    internal class DocumentFlowMapper(
        private val upstream: Flow<DocumentWithVersionsAndCategoriesEntity?>,
    ) : Flow<Document2?> {
        override suspend fun collect(collector: FlowCollector<Document2?>) {
            upstream.collect { entity ->
                collector.emit(entity?.toDto())
            }
        }
    }

    /**
     * Null version entities pass through as null DTOs, one emission per upstream value.
     */
    internal class DocumentVersionFlowMapper(
        private val upstream: Flow<VersionEntity?>,
    ) : Flow<DocumentVersion?> {
        override suspend fun collect(collector: FlowCollector<DocumentVersion?>) {
            upstream.collect { entity ->
                collector.emit(entity?.toDto())
            }
        }
    }

    // Emits false when no version is selected.
    internal class PageMissingNewerFlatMap(
        private val repository: DocumentsRepositoryImpl,
        private val versionId: Long,
    ) {
        suspend fun invokeFlow(
            collector: FlowCollector<Boolean>,
            selectedVersion: VersionEntity?,
        ) {
            val source =
                if (selectedVersion != null) {
                    repository.appDatabase
                        .pageDao()
                        .observeMissingPageCount(
                            userVersionId = versionId,
                            otherUserVersionId = selectedVersion.versionId,
                        ).map { it == 0 }
                } else {
                    // Without a selected version there is nothing to compare, so a single false is
                    // emitted and the flow completes.
                    flowOf(false)
                }
            collector.emitAll(source)
        }
    }

    internal class OlderPageMissingFlatMap(
        private val repository: DocumentsRepositoryImpl,
        private val versionId: Long,
    ) {
        suspend fun invokeFlow(
            collector: FlowCollector<Boolean>,
            selectedVersion: VersionEntity?,
        ) {
            val source =
                if (selectedVersion != null) {
                    repository.appDatabase
                        .pageDao()
                        .observeMissingPageCount(
                            userVersionId = versionId,
                            otherUserVersionId = selectedVersion.versionId,
                        ).map { it == 0 }
                } else {
                    // A single false is emitted and the flow completes when no version is
                    // selected.
                    flowOf(false)
                }
            collector.emitAll(source)
        }
    }
}
