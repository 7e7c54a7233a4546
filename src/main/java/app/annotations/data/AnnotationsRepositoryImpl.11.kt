package app.annotations.data

import android.net.Uri
import androidx.datastore.core.DataStore
import api.auth.AnnotationApi
import app.annotation.Annotation2
import app.annotation.AnnotationFolder
import app.annotation.PlacedAnnotation
import app.annotation.markModified
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentStore.CompletionCallback
import app.annotations.domain.DownloadRepository
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import app.util.Uuid
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationFolderEntity
import annotation.request.AnnotationSyncRequestBody
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import result2.Result
import result2.Result.Error
import result2.Result.Success
import result2.flatMapSuccess
import result2.mapError
import result2.toUnitResult

class AnnotationsRepositoryImpl(
    private val api: AnnotationsDao,
    private val dao: VersionsDao,
    private val annotationApi: AnnotationApi,
    private val dispatcher: Json,
    private val accountRepository: AccountRepository,
    private val preferences: DownloadRepository,
    private val settingsStore: DataStore<UserPreferences>,
    private val settings: PagesDao,
    private val annotationStateStore: DataStore<AnnotationsSyncState>
) : DocumentStore {
    private val mutex = Mutex()
    private val listeners = CopyOnWriteArrayList<CompletionCallback>()
    override suspend fun deleteAnnotation(annotation: Annotation2) {
        val entity = AnnotationAttachmentEntity.fromDomain(annotation)
        // The attachment is not removed; it is written back with a fresh update timestamp and a
        // modified sync state.
        val deletedEntity = entity.copy(
            updateTimestamp = truncatedNowMillis(),
            syncState = markModified(entity.syncState)
        )
        api.insertAttachments(deletedEntity)
    }

    override fun observeDocumentById(uuid: String): Flow<AnnotationFolder> {
        return AnnotationFolderFlow(api.getFolderByUuid(uuid))
    }

    /**
     * Every annotation returned for the version is deleted with deleteRemote set, and Success is
     * returned once the loop finishes.
     */
    suspend fun deleteVersionAnnotations(versionId: Long): Result<Unit> {
        val annotations = api.getAnnotationsByPage(versionId)
        // With no annotations the loop does nothing and the call still returns Success.
        for (entity in annotations) {
            deleteAnnotationEntity(entity, deleteRemote = true)
        }
        return Success(Unit)
    }

    override suspend fun archiveDocument(folder: AnnotationFolder) {
        val entity = AnnotationFolderEntity.fromDomain(folder)
        deleteAnnotationFolderEntity(entity)
    }

    suspend fun fetchVersionAnnotations(versionId: Long): Result<Unit> {
        val requestBody = AnnotationSyncRequestBody(
            versionIds = listOf(versionId)
        )
        val requestJson = dispatcher.encodeToString(
            requestBody
        ).toRequestBody("application/json; charset=utf-8".toMediaType())

        // Each sync step runs only after the previous one succeeded; the first failure returns its
        // error from the whole block, so later steps are skipped and the local data holds the
        // steps applied so far.
        val result = annotationApi.postAnnotations(
            body = requestJson,
            supportedPlacedAnnotationTypes = emptyList()
        ).flatMapSuccess { response ->
            performAnnotationFoldersSync(
                response.folderVersions,
                withSyncing = true
            ).mapError { return@flatMapSuccess Error(it) }

            performAnnotationsSync(
                response.annotations,
                withSyncing = true
            ).mapError { return@flatMapSuccess Error(it) }

            performAnnotationPlacesSync(
                response.places,
                withSyncing = true
            ).mapError { return@flatMapSuccess Error(it) }

            performAnnotationAttachmentsSync(
                response.attachments,
                withSyncing = true
            ).mapError { return@flatMapSuccess Error(it) }

            Success(Unit)
        }

        // The sync state store is updated only on failure; a successful fetch leaves it unchanged.
        if (result is Error) {
            annotationStateStore.updateData { FetchVersionAnnotationsStep() }
        }

        return result
    }

    override suspend fun deleteAnnotation(placedAnnotation: PlacedAnnotation) {
        val entity = AnnotationEntity.fromDomain(placedAnnotation)
        deleteAnnotationEntity(entity)
    }

    override fun observeDocumentMetas(
        documentId: Long,
        page: Int
    ): Flow<List<PlacedAnnotation>> {
        return RegularPageAnnotationsFlow(
            api.getRegularAnnotationsFromPage(
                documentId,
                page
            )
        )
    }

    override suspend fun addWeblinkAttachment(
        annotationUuid: String,
        uri: Uri
    ): Annotation2.LinkAnnotation {
        // Each call generates a new uuid, so adding the same uri twice makes two separate
        // attachments.
        val uuid = Uuid.generate()
        val newImage = Annotation2.LinkAnnotation(
            uuid = uuid,
            annotationUuid = annotationUuid,
            uri = uri
        )
        val newImageAttachment = AnnotationAttachmentEntity.fromDomain(newImage)
        // The entity is stored through updateAttachments, while deleteAnnotation stores its entity
        // through insertAttachments.
        api.updateAttachments(newImageAttachment)
        return newImage
    }

    override suspend fun addAudioAttachment(
        annotationUuid: String,
        uri: Uri
    ): Annotation2.AudioAnnotation {
        val uuid = Uuid.generate()
        val newAttachment = Annotation2.AudioAnnotation(
            uuid = uuid,
            annotationUuid = annotationUuid
        )
        // The audio is copied from the uri before the entity is stored.
        copyAttachmentToFile(newAttachment, uri)
        val newAttachmentEntity =
            AnnotationAttachmentEntity.fromDomain(newAttachment)
        api.updateAttachments(newAttachmentEntity)
        return newAttachment
    }

    override fun observeImportInProgress() = isSyncingFlow

    override suspend fun closeDocument(folder: AnnotationFolder) {
        // The folder's uuid is passed to updateUserId.
        updateUserId(folder.uuid)
    }

    override suspend fun subscribeForAnnotationsFolder(uuid: String): Result<Unit> {
        val result = annotationApi.subscribeForAnnotationsFolder(
            folderUuid = uuid
        )

        // The folder counter in the sync state store is bumped only when the subscribe call
        // succeeds, so a failed call leaves the count as it was.
        if (result is Success) {
            annotationStateStore.updateData { FolderCounterIncrement() }
        }

        return result.toUnitResult()
    }

}
