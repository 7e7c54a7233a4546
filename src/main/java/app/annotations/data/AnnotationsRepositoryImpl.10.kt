package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.annotation.SyncState
import api.auth.AnnotationApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.toImmutableList
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import annotation.request.AnnotationSyncRequestBody
import result2.Result

class AnnotationsRepositoryImpl(
    private val api: AnnotationsDao,
    private val dao: VersionsDao,
    private val settings: PagesDao,
    private val settingsStore: DataStore<UserPreferences>,
    private val annotationStateStore: DataStore<AnnotationsSyncState>,
    private val annotationApi: AnnotationApi,
    private val preferences: DownloadRepository,
    private val accountRepository: AccountRepository,
    private val context: Context,
    private val dispatcher: Json,
    private val annotationDaoBuilder: DownloadRepository.DownloadCallback,
    private val accountListener: AccountRepository.AccountListener,
    private val folderUuidFlow: Flow<String?>,
    private val folderNameFlow: Flow<String>,
    private val deviceIdFlow: Flow<String?>,
) : DocumentStore {
    // region Sync
    private val mutex = Mutex()

    /** Sync all local changes with the backend. */
    override suspend fun syncAnnotations(): Result<Unit> {
        // With sync disabled this reports success without touching the lock or any local state.
        if (!accountRepository.observeSyncEnabled().first()) return Result.Success(Unit)
        // The lock keeps two syncs from reading the same New and Modified rows and uploading them
        // twice.
        mutex.withLock {
            if (!observeInitialSyncDone().first()) {
                performInitialSync()
                // If the initial sync did not complete, the delta sync is skipped and success is
                // still returned; the initial sync runs again on the next call.
                if (!observeInitialSyncDone().first()) return Result.Success(Unit)
            }

            val newAnnotations = api.getAnnotations(SyncState.New)
            // Attachments are sent as multipart parts; a new annotation refers to its part by index (-1 = no attachment)
            val attachmentParts = ArrayList<MultipartBody.Part>()
            // An annotation whose attachment part cannot be built is dropped from this sync and
            // stays New locally; an attachment-type annotation with a null attachment throws here
            // instead of being skipped.
            val newAnnotationRequests = newAnnotations.mapNotNull { annotation ->
                val attachmentIndex = if (annotation.type.hasAttachment) {
                    val attachment = requireNotNull(annotation.attachment)
                    createAttachmentPart(attachment)?.let { part ->
                        attachmentParts.add(part)
                        // The index is read right after adding, so it always points at this
                        // annotation's own part in the list sent below.
                        attachmentParts.lastIndex
                    }
                } else {
                    -1
                }
                attachmentIndex?.let { annotation.toNewRequest(it) }
            }

            // All change sets are read inside the lock so the request reflects one consistent
            // snapshot of local state.
            val activeVersionIds = dao.getActiveVersionIds()
            val deletedFolderIds = api.getDeletedFolderIds()
            val modifiedFolders = api.getFolders(SyncState.Modified).map { it.toRequest() }
            val newFolders = api.getFolders(SyncState.New).map { it.toRequest() }
            val deletedFolderConnectIds = api.getDeletedFolderConnectIds()
            val modifiedFolderConnects = api.getFolderConnects(SyncState.Modified).map { it.toRequest() }
            val newFolderConnects = api.getFolderConnects(SyncState.New).map { it.toRequest() }
            val deletedFolderRemovalIds = api.getDeletedFolderRemovalIds()
            val modifiedFolderRemovals = api.getFolderRemovals(SyncState.Modified).map { it.toModifiedRequest() }
            val newFolderRemovals = api.getFolderRemovals(SyncState.New).map { it.toNewRequest() }
            val deletedAnnotationIds = api.getDeletedAnnotationIds()
            val modifiedAnnotations = api.getAnnotations(SyncState.Modified).map { it.toModifiedRequest() }

            val body = AnnotationSyncRequestBody(
                activeVersionIds,
                deletedFolderIds,
                modifiedFolders,
                newFolders,
                deletedFolderConnectIds,
                modifiedFolderConnects,
                newFolderConnects,
                deletedFolderRemovalIds,
                modifiedFolderRemovals,
                newFolderRemovals,
                deletedAnnotationIds,
                modifiedAnnotations,
                newAnnotationRequests,
            )

            // The JSON body and the attachment parts travel in one multipart call; the indices in
            // the body are only valid against this exact part order.
            val syncResult = annotationApi.sync(
                dispatcher.encodeToString(body).toRequestBody("application/json; charset=utf-8".toMediaType()),
                attachmentParts.toImmutableList(),
            )

            val result: Result<Unit> = when (syncResult) {
                is Result.Success -> {
                    val response = syncResult.data
                    // The remote results are applied in a fixed chain: annotations, folders,
                    // folder connects, folder removals. The first error skips every later step and
                    // is carried through to the result.
                    val foldersResult = when (val annotationsResult = upsertRemoteAnnotations(response.annotations)) {
                        is Result.Success -> {
                            // Local changes are marked clean as soon as annotations are stored,
                            // before folders, connects and removals; a later failure in those
                            // steps leaves this flag false while lastSyncFailed becomes true.
                            annotationStateStore.updateData { it.copy(hasLocalChanges = false) }
                            upsertRemoteFolders(response.folders)
                        }
                        is Result.Error -> Result.Error(annotationsResult.error)
                    }
                    val folderConnectsResult = when (foldersResult) {
                        is Result.Success -> upsertRemoteFolderConnects(response.folderConnects)
                        is Result.Error -> Result.Error(foldersResult.error)
                    }
                    val folderRemovalsResult = when (folderConnectsResult) {
                        is Result.Success -> upsertRemoteFolderRemovals(response.folderRemovals)
                        is Result.Error -> Result.Error(folderConnectsResult.error)
                    }
                    when (folderRemovalsResult) {
                        is Result.Success -> {
                            // lastSyncedAt only advances when every step succeeded, so a partial
                            // failure makes the next sync start from the previous timestamp.
                            annotationStateStore.updateData {
                                it.copy(lastSyncedAt = response.syncedAt, lastSyncFailed = false)
                            }
                            Result.Success(Unit)
                        }
                        is Result.Error -> Result.Error(folderRemovalsResult.error)
                    }
                }
                is Result.Error -> Result.Error(syncResult.error)
            }

            // Any failure, local or remote, is recorded so it can be observed until a later fully
            // successful sync clears it.
            if (result is Result.Error) {
                annotationStateStore.updateData { it.copy(lastSyncFailed = true) }
            }

            return result
        }
    }
    // endregion
}
