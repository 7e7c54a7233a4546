package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import annotation.AnnotationAttachmentDto
import annotation.AnnotationAttachmentInfoDto
import annotation.AnnotationFolderDto
import annotation.AnnotationFolderInfoDto
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationFolderEntity
import annotations.converters.StoragePaths
import annotations.converters.clampEnd
import api.auth.AnnotationApi
import app.annotation.SyncState
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import result2.Result
import result2.toSuccess
import result2.toUnitResult
import java.util.Calendar

internal class AnnotationsRepositoryImpl(
    private val annotationsDao: AnnotationsDao,
    private val versionsDao: VersionsDao,
    private val pagesDao: PagesDao,
    private val settings: DataStore<UserPreferences>,
    private val annotationStateStore: DataStore<AnnotationsSyncState>,
    private val annotationApi: AnnotationApi,
    private val downloadRepository: DownloadRepository,
    private val accountRepository: AccountRepository,
    private val context: Context,
    private val accountListener: AccountRepository.AccountListener,
    private val folderUuidFlow: Flow<String>,
    private val mutex: Mutex,
) : DocumentStore {

    private suspend fun performAnnotationAttachmentsSync(
        serverInfos: List<AnnotationAttachmentInfoDto>,
        uploadOnly: Boolean = false
    ): Result<Unit> {
        val annotationAttachmentInfoMap = serverInfos
            .associate { it.uuid to it.lastModified }.toMutableMap()
        val localAttachments = annotationsDao.getAllAttachments()
        val uuidsToFetch: MutableList<String> = mutableListOf()
        run {
            localAttachments.forEach { attachment ->
                val localTimestamp = annotationAttachmentInfoMap.remove(attachment.uuid)
                if (localTimestamp != null) {
                    // The server's lastModified is compared in milliseconds against the stored
                    // updateTimestamp; any difference, older or newer, triggers a refetch.
                    if (localTimestamp.time != attachment.updateTimestamp) {
                        // the server's timestamp differs => fetch the attachment again
                        uuidsToFetch += attachment.uuid
                    } else if (attachment.syncState == SyncState.New
                        || attachment.syncState == SyncState.Modified
                    ) {
                        // Timestamps already match, so a New or Modified row is marked UpToDate
                        // here without refetching it.
                        annotationsDao.insertAttachments(
                            attachment.copy(syncState = SyncState.UpToDate)
                        )
                    }
                } else if (!uploadOnly) {
                    // A row the server no longer lists is deleted locally unless this is an
                    // upload-only pass.
                    deleteAttachment(attachment, true)
                }
            }
        }
        uuidsToFetch += annotationAttachmentInfoMap.keys
        val serverAttachments: MutableList<AnnotationAttachmentDto> =
            mutableListOf<AnnotationAttachmentDto>()
        run {
            if (uuidsToFetch.isNotEmpty()) {
                var attachmentUuidsStartIndex = 0
                // The uuids are fetched in consecutive batches, each ending where clampEnd places
                // it; the loop stops once the start index reaches the end index.
                var attachmentUuidsEndIndex = clampEnd(0, uuidsToFetch.size)
                while (attachmentUuidsStartIndex < attachmentUuidsEndIndex) {
                    val uuidsSlice = uuidsToFetch
                        .subList(attachmentUuidsStartIndex, attachmentUuidsEndIndex)
                        .joinToString(",")
                    // fetch new or modified attachments
                    val serverResult = annotationApi.fetchAttachments(uuids = uuidsSlice)
                    when (serverResult) {
                        is Result.Ok -> {
                            serverAttachments += serverResult.value
                            // The window advances only after a batch succeeds; any failed batch
                            // returns its error at once, so rows fetched by earlier batches are
                            // not written.
                            attachmentUuidsStartIndex = attachmentUuidsEndIndex
                            attachmentUuidsEndIndex =
                                clampEnd(attachmentUuidsEndIndex, uuidsToFetch.size)
                        }

                        is Result.Err -> return serverResult.toUnitResult()
                    }
                }
            }
        }
        // update local
        serverAttachments.forEach { dto ->
            val entity = AnnotationAttachmentEntity.fromDto(
                dto = dto, syncState = SyncState.UpToDate
            )
            // attachments with content that are not stored locally yet need their file downloaded
            val isAlreadyDownloaded = entity.contentType.hasContent() &&
                    localAttachments.none { it.uuid == dto.uuid }
            // Despite its name, this flag is true only for content-bearing attachments that were
            // not in the local list at the start of this sync, so only those get their file
            // downloaded before the row is written.
            if (isAlreadyDownloaded) {
                entity.toDomain()?.let { domain ->
                    val target = StoragePaths.getAttachmentFile(context, domain)
                    // If the download fails or the entity has no domain form, the row is skipped
                    // and not written, so the next sync still sees no local row and retries.
                    when (val result = annotationApi.downloadAttachment(entity.uuid)) {
                        is Result.Ok -> target.writeBytes(result.value.bytes())
                        is Result.Err -> return@forEach
                    }
                } ?: return@forEach
            }
            with(annotationsDao) {
                // Rows are written with UpToDate even when they were absent locally; no separate
                // insert call is made for new attachments.
                updateAttachments(entity)
            }
        }
        // The fetched list only serves to build a success; callers receive Unit.
        return serverAttachments.toSuccess().toUnitResult()
    }

    private fun deleteCachedFile(uuid: String) {
        val file = StoragePaths.findFileByUuid(context = context, uuid = uuid)
        if (file != null && file.exists()) {
            file.delete()
        }
    }

    /**
     * Drops the milliseconds, so 12:00:05.789 becomes the epoch value for 12:00:05.000.
     */
    private fun getTruncatedTimestamp(): Long =
        Calendar.getInstance().apply {
            set(Calendar.MILLISECOND, 0)
        }.time.time

    private suspend fun performAnnotationFoldersSync(
        serverInfos: List<AnnotationFolderInfoDto>,
        uploadOnly: Boolean
    ): Result<Unit> {
        val annotationFolderInfoMap = serverInfos
            .associate { it.uuid to it.version }.toMutableMap()
        val uuidsToFetch: MutableList<String> = mutableListOf()
        val localFolders = annotationsDao.getAllFolders()
        localFolders.forEach { folder ->
            if (folder.isPersonal()) return@forEach
            val localVersion = annotationFolderInfoMap.remove(folder.uuid)
            if (localVersion != null) {
                // Folders are compared by version, not timestamp; any mismatch refetches the
                // folder.
                if (localVersion != folder.version) {
                    uuidsToFetch += folder.uuid
                }
            } else if (!uploadOnly) {
                // As with attachments, local folders missing on the server are removed only when
                // uploadOnly is false.
                deleteAnnotationFolderEntity(folder, true)
            }
        }
        uuidsToFetch += annotationFolderInfoMap.keys
        val serverAnnotationFolders: MutableList<AnnotationFolderDto> =
            mutableListOf<AnnotationFolderDto>()
        run {
            if (uuidsToFetch.isNotEmpty()) {
                // fetch new or modified folders
                var uuidStartIndex = 0
                var uuidEndIndex = clampEnd(0, uuidsToFetch.size)
                while (uuidStartIndex < uuidEndIndex) {
                    val serverResult = annotationApi.fetchFolders(
                        uuids = uuidsToFetch
                            .subList(uuidStartIndex, uuidEndIndex)
                            .joinToString(",")
                    )
                    when (serverResult) {
                        is Result.Ok -> {
                            serverAnnotationFolders += serverResult.value
                            // Same batching as attachments: an error in any batch returns before
                            // local folders are written.
                            uuidStartIndex = uuidEndIndex
                            uuidEndIndex = clampEnd(uuidEndIndex, uuidsToFetch.size)
                        }

                        is Result.Err -> {
                            return serverResult.toUnitResult()
                        }
                    }
                }
            }
        }
        // update local
        serverAnnotationFolders.forEach { dto ->
            val entity = AnnotationFolderEntity.fromDto(
                dto = dto, syncState = SyncState.UpToDate
            )
            with(annotationsDao) {
                // Existence is checked against the local list taken before deletions, so a folder
                // deleted above and then returned by the server would go to update rather than
                // insert.
                if (localFolders.any { folder -> folder.uuid == dto.uuid }) {
                    updateFolders(entity)
                } else {
                    insertFolders(entity)
                }
            }
        }
        return serverAnnotationFolders.toSuccess().toUnitResult()
    }
}
