package app.annotations.data

import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationPlaceEntity
import api.auth.AnnotationApi
import app.annotation.AnnotationPlace2
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import app.annotation.SyncState
import app.annotation.markModified
import app.annotations.domain.AnnotationsPagingSourceBuilder
import app.annotations.domain.AnnotationsRepository
import app.annotations.domain.AnnotationsRepository.DocumentListener
import app.annotations.domain.AnnotationsSyncListener
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import app.util.UuidGenerator
import f3.e_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Constructor names do not match their types: api is the annotations DAO and settings is the pages
 * DAO.
 */
class AnnotationsRepositoryImpl(
    private val api: AnnotationsDao,
    private val dao: VersionsDao,
    private val settings: PagesDao,
    private val settingsStore: e_2<UserPreferences>,
    private val annotationStateStore: e_2<AnnotationsSyncState>,
    private val annotationApi: AnnotationApi,
    private val annotationDaoBuilder: AnnotationsPagingSourceBuilder,
    private val accountListener: AnnotationsSyncListener,
    private val currentFolderUuid: Flow<String?>,
    private val searchQuery: Flow<String>,
    private val listeners: List<DocumentListener>,
) : AnnotationsRepository {

    override suspend fun addAnnotation(
        versionId: Long,
        pageFromIndex: Int,
        pageToIndex: Int,
        wordStartIndex: Int,
        wordEndIndex: Int,
        type: ReaderState,
        annotatedText: String,
    ): PlacedAnnotation {
        // These annotation types always go to the personal folder.
        val title = if (type == ReaderState.Loading || type == ReaderState.Failed) {
            "personal"
        } else {
            // Every other type is filed under the current document title, read once from the flow;
            // this suspends until the flow emits.
            observeDocumentTitle().first()
        }
        val annotationUuid = UuidGenerator.randomUuid()
        val createdAt = truncatedNowMillis()
        // The place gets its own fresh uuid and links back to annotationUuid; both it and the
        // annotation share createdAt and start as SyncState.New.
        val annotation2Entity = AnnotationPlace2(
            UuidGenerator.randomUuid(),
            annotationUuid,
            versionId,
            pageFromIndex,
            pageToIndex,
            wordStartIndex,
            wordEndIndex,
            annotatedText,
            createdAt,
            SyncState.New
        )

        // The title doubles as the folder uuid, so a title with no matching folder throws here
        // before anything is written.
        val folder =
            api.getFolderByUuid(title).first()?.toDomain()
                ?: error("Can't find annotation folder with the following uuid: ${title}")
        val domainAnnotation = PlacedAnnotation(
            uuid = annotationUuid,
            folders = listOf(folder),
            type,
            place = annotation2Entity,
            createdAt = createdAt,
            syncState = SyncState.New
        )
        val annotationEntity = AnnotationEntity.fromDomain(domainAnnotation)
        val annotationPlaceEntity = AnnotationPlaceEntity.fromDomain(annotation2Entity)
        // Annotation, place and folder link are stored together by one call; listeners run only
        // after it returns, so a failed insert notifies no one.
        api.insertAnnotationWithPlace(annotationEntity, annotationPlaceEntity, title)
        listeners.forEach {
            it.onComplete()
        }
        return domainAnnotation
    }

    override suspend fun attachLabels(annotation: PlacedAnnotation, labels: List<String>) {
        val annotationEntity = AnnotationEntity.fromDomain(annotation)
        // The stored copy gets a new createdAt and a modified sync state, while the caller's
        // annotation object keeps its old values.
        api.insertAnnotationAndItsFolderRelations(
            annotationEntity.copy(
                createdAt = truncatedNowMillis(),
                syncState = annotationEntity.syncState.markModified()
            ),
            labels
        )
    }

    override fun observeSearchQuery(): Flow<String> = searchQuery
}
