package app.annotations.data

import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationFolderEntity
import annotation.entity.PlacedAnnotationEntity
import annotation.entity.PlacedAnnotationWithAllAttachmentsEntity
import app.annotation.Annotation2
import app.annotation.AnnotationFolder
import app.annotation.AnnotationWithAttachments
import app.annotation.PlacedAnnotation
import app.annotations.domain.AccountRepository
import app.settings.AnnotationsSyncState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import remote.result.AnnotationWithRelations

class AnnotationsRepositoryImpl {
    /**
     * Returns a state transform that only raises syncFailed; every other field of the incoming
     * state is kept by copy.
     */
    private fun syncAnnotationsFlagStep(): suspend (AnnotationsSyncState) -> AnnotationsSyncState {
        return { state: AnnotationsSyncState ->
            state.copy(syncFailed = true)
        }
    }
    /**
     * Resets the pending folder counter to zero and leaves the rest of the state, including
     * syncFailed, unchanged.
     */
    private fun syncAnnotationsCopyStep(): suspend (AnnotationsSyncState) -> AnnotationsSyncState {
        return { state: AnnotationsSyncState ->
            state.copy(nonSyncedAnnotationFoldersCount = 0)
        }
    }

    /**
     * Both local and remote versions are set to the fetched version and syncFailed is cleared, so
     * after this step the two versions compare equal.
     */
    private fun syncAnnotationsVersionStep(annotationWithRelations: AnnotationWithRelations): suspend (AnnotationsSyncState) -> AnnotationsSyncState {
        return { state: AnnotationsSyncState ->
            state.copy(
                localAnnotationsVersion = annotationWithRelations.version,
                remoteAnnotationsVersion = annotationWithRelations.version,
                syncFailed = false
            )
        }
    }

    /**
     * On logout, annotation data is deleted before the token and user name are cleared, each step
     * suspending until it finishes.
     */
    inner class LogoutCompletionHandler : AccountRepository.AccountListener {
        override suspend fun onLogout() {
            deleteAllAnnotationsData()
            clearUserToken(null)
            clearUserName(null)
        }
    }

    /**
     * Wraps the entity flow lazily: nothing is read until collect is called, and each entity is
     * mapped as it arrives.
     */
    private class AnnotationFolderFlow(private val flow: Flow<AnnotationFolderEntity?>): Flow<AnnotationFolder?> {
        override suspend fun collect(collector: FlowCollector<AnnotationFolder?>) {
            flow.collect(AnnotationFolderCollector(collector))
        }
        private class AnnotationFolderCollector(val collector: FlowCollector<AnnotationFolder?>) : FlowCollector<AnnotationFolderEntity?> {
            override suspend fun emit(value: AnnotationFolderEntity?) {
                // A null entity passes through as null, so collectors see a missing folder rather
                // than an error.
                collector.emit(value?.toDomain())
            }
        }
    }

    private class PlacedAnnotationFlow(private val flow: Flow<PlacedAnnotationEntity>): Flow<PlacedAnnotation> {
        override suspend fun collect(collector: FlowCollector<PlacedAnnotation>) {
            flow.collect(PlacedAnnotationCollector(collector))
        }
        private class PlacedAnnotationCollector(val collector: FlowCollector<PlacedAnnotation>) : FlowCollector<PlacedAnnotationEntity> {
            override suspend fun emit(value: PlacedAnnotationEntity) {
                collector.emit(value.toAnnotationEntity())
            }
        }
    }

    private class AnnotationAttachmentsFlow(private val flow: Flow<List<AnnotationAttachmentEntity>>): Flow<List<Annotation2>> {
        override suspend fun collect(collector: FlowCollector<List<Annotation2>>) {
            flow.collect(AnnotationAttachmentsCollector(collector))
        }
        private class AnnotationAttachmentsCollector(val collector: FlowCollector<List<Annotation2>>) : FlowCollector<List<AnnotationAttachmentEntity>> {
            override suspend fun emit(value: List<AnnotationAttachmentEntity>) {
                collector.emit(value.mapNotNull { it.toDomain() })
            }
        }
    }

    private class GaAttachmentsFlow(private val flow: Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>): Flow<List<Annotation2>> {
        override suspend fun collect(collector: FlowCollector<List<Annotation2>>) {
            flow.collect(GaAttachmentsCollector(collector))
        }
        private class GaAttachmentsCollector(val collector: FlowCollector<List<Annotation2>>) : FlowCollector<List<PlacedAnnotationWithAllAttachmentsEntity>> {
            override suspend fun emit(value: List<PlacedAnnotationWithAllAttachmentsEntity>) {
                // Attachments of all placed annotations are flattened into one list in input
                // order, and the placed annotation records themselves are not emitted.
                collector.emit(value.flatMap { it.toAnnotationWithAttachments().attachments })
            }
        }
    }

    /**
     * Each emitted list keeps one element per placed annotation, with its attachments grouped
     * under it.
     */
    private class BookmarksFlow(private val flow: Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>): Flow<List<AnnotationWithAttachments>> {
        override suspend fun collect(collector: FlowCollector<List<AnnotationWithAttachments>>) {
            flow.collect(BookmarksCollector(collector))
        }
        private class BookmarksCollector(val collector: FlowCollector<List<AnnotationWithAttachments>>) : FlowCollector<List<PlacedAnnotationWithAllAttachmentsEntity>> {
            override suspend fun emit(value: List<PlacedAnnotationWithAllAttachmentsEntity>) {
                collector.emit(value.map { it.toAnnotationWithAttachments() })
            }
        }
    }

    private class PageBookmarksFlow(private val flow: Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>): Flow<List<AnnotationWithAttachments>> {
        override suspend fun collect(collector: FlowCollector<List<AnnotationWithAttachments>>) {
            flow.collect(PageBookmarksCollector(collector))
        }
        private class PageBookmarksCollector(val collector: FlowCollector<List<AnnotationWithAttachments>>) : FlowCollector<List<PlacedAnnotationWithAllAttachmentsEntity>> {
            override suspend fun emit(value: List<PlacedAnnotationWithAllAttachmentsEntity>) {
                collector.emit(value.map { it.toAnnotationWithAttachments() })
            }
        }
    }
}
