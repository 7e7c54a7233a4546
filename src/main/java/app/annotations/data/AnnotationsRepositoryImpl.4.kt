package app.annotations.data

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationFolderEntity
import annotations.converters.StoragePaths
import api.auth.AnnotationApi
import app.annotation.Annotation2
import app.annotation.SyncState
import app.annotations.domain.AccountRepository
import app.annotations.domain.AnnotationsRepository
import app.annotations.domain.DownloadRepository
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.json.JsonSerializer
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import result2.Result
import result2.toError
import java.io.File

class AnnotationsRepositoryImpl(
    private val dao: AnnotationsDao,
    private val versionsDao: VersionsDao,
    private val pagesDao: PagesDao,
    private val settings: DataStore<UserPreferences>,
    private val settingsStore: DataStore<AnnotationsSyncState>,
    private val api: AnnotationApi,
    private val downloadRepository: DownloadRepository,
    private val accountRepository: AccountRepository,
    private val context: Context,
    private val jsonSerializer: JsonSerializer,
    private val accountListener: AccountRepository.AccountListener,
    private val folderUuidFlow: Flow<String>,
    private val folderNameFlow: Flow<String>,
) : AnnotationsRepository {

    /**
     * Retrieves changed folder UUIDs and versions from the API.
     * Compares these against local folders to determine if any folders are out of date
     * or have been deleted/added remotely.
     * Updates the sync state with the count of out-of-date folders.
     *
     * @return A Result indicating success or failure.
     */
    private suspend fun checkRemoteChanges(): Result<Unit> {
        val response =
            when (val result = api.fetchFolderVersions()) {
                is Result.Error -> return result.error.toError()
                is Result.Success -> result.value
            }

        val remoteFolderMap = response.folders.associate { it.uuid to it.version }.toMutableMap()

        var outOfDateCount = 0
        val localFolders = dao.getAllFolders()
        for (localFolder in localFolders) {
            // Personal folders are skipped, so they never affect the out-of-date count and are
            // never matched against remote UUIDs.
            if (localFolder.isPersonal) continue
            // Removing matched UUIDs from the map leaves only folders that exist remotely but not
            // locally, which are counted afterwards.
            val remoteVersion = remoteFolderMap.remove(localFolder.uuid)
            if (remoteVersion != null) {
                if (remoteVersion != localFolder.version) {
                    outOfDateCount += 1
                }
            } else {
                // A shared local folder that is absent from the remote list counts as out of date,
                // since it was deleted remotely.
                outOfDateCount += 1
            }
        }

        // Remote folders with no local counterpart are new and each adds one. For example, 3
        // remote folders, 2 local with one version mismatch, gives 1 + 1 = 2.
        outOfDateCount += remoteFolderMap.size

        settingsStore.updateData { current ->
            current.copy(
                remoteChanges = response,
                foldersOutOfDate = outOfDateCount
            )
        }
        return Result.Success(Unit)
    }

    // ==================== Private Helpers ====================

    private suspend fun cleanupAttachmentRecordAndData(uuid: String) {
        // The database row is removed before the cached file. If file deletion fails, the record
        // is already gone.
        dao.deleteAttachmentsByUuids(arrayOf(uuid))
        deleteCachedFile(uuid)
    }

    private fun copyAttachmentToFile(
        annotation: Annotation2,
        uri: Uri
    ): File {
        val file = StoragePaths.getAttachmentFile(context, annotation)
        val inputStream = context.contentResolver.openInputStream(uri)
        // A null stream from the resolver still creates the target file but leaves it empty.
        inputStream.use { input ->
            file.outputStream().use { outputStream ->
                input?.copyTo(outputStream)
            }
        }
        return file
    }

    private suspend fun deleteAnnotationEntity(
        entity: AnnotationEntity,
        shouldDeleteFromServer: Boolean = false
    ) {
        // Entities never synced (New) or explicitly deleted from the server are removed outright.
        // Synced ones are only marked Deleted so the deletion can later be propagated.
        if (entity.syncState != SyncState.New && !shouldDeleteFromServer) {
            // Soft delete
            val currentPlaces = dao.getPlacesForAnnotation(entity.uuid)
            val softDeletedPlaces = currentPlaces.map {
                it.copy(
                    updateTimestamp = truncatedNowMillis(),
                    syncState = SyncState.Deleted
                )
            }
            dao.insertAnnotationPlaces(*softDeletedPlaces.toTypedArray())

            val attachments = dao.getAttachmentsForAnnotation(entity.uuid).first()
            for (attachment in attachments) {
                // splitSync = false lets synced attachments be soft deleted along with their
                // annotation. New attachments are still removed with their cached files.
                deleteAttachment(attachment, splitSync = false)
            }
            val softDeletedEntity = entity.copy(
                updateTimestamp = truncatedNowMillis(),
                syncState = SyncState.Deleted
            )
            dao.insertAnnotations(arrayOf(softDeletedEntity))
        } else {
            // Hard delete
            val attachments = dao.getDisplayedAnnotationAttachments(entity.uuid).first()
            dao.deleteAttachmentsForAnnotation(entity.uuid)
            for (attachment in attachments) {
                deleteCachedFile(attachment.uuid)
            }
        }
    }

    private suspend fun deleteAnnotationFolderEntity(
        folderEntity: AnnotationFolderEntity,
        shouldDeleteFromServer: Boolean = false
    ) {
        // The personal folder can never be deleted. Callers must expect IllegalArgumentException.
        if (folderEntity.isPersonal) throw IllegalArgumentException("Can't delete personal folder.")
        val currentTitle = observeDocumentTitle().first()
        // If the folder being deleted is the current selection, the selection switches to
        // "personal" before its contents are removed.
        if (currentTitle == folderEntity.uuid) {
            updateUserId("personal")
        }
        val annotationUuids = dao.getAnnotationUuidsInFolder(folderEntity.uuid)
        val annotations = dao.getAnnotationsByUuids(*annotationUuids.toTypedArray())
        for (annotation in annotations) {
            // Annotations in a deleted folder are always hard deleted, whatever the folder's own
            // sync state.
            deleteAnnotationEntity(annotation, shouldDeleteFromServer = true)
        }
        // The folder row is removed if it was never synced or server deletion was requested.
        // Otherwise it stays, marked Deleted.
        if (folderEntity.syncState == SyncState.New || shouldDeleteFromServer) {
            dao.deleteFoldersByUuids(arrayOf(folderEntity.uuid))
        } else {
            dao.updateFolders(
                arrayOf(
                    folderEntity.copy(
                        syncState = SyncState.Deleted,
                    )
                )
            )
        }
    }

    private suspend fun deleteAttachment(
        entity: AnnotationAttachmentEntity,
        splitSync: Boolean
    ) {
        if (entity.syncState != SyncState.New && !splitSync) {
            // Soft delete
            val softDeletedEntity = entity.copy(
                updateTimestamp = truncatedNowMillis(),
                syncState = SyncState.Deleted
            )
            dao.insertAttachments(arrayOf(softDeletedEntity))
        } else {
            cleanupAttachmentRecordAndData(entity.uuid)
        }
    }

}
