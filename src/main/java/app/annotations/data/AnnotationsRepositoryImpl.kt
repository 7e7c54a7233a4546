/*
 * Keeps annotation folders, annotations, their word-range places and attachments in Room and
 * brings them in line with the annotation API. User actions write rows at once, each with a sync
 * state and a whole-second timestamp. refreshDocuments uploads all New, Modified and Deleted rows
 * in one multipart request; applyRemoteState then compares the server's versions or times with
 * local rows, fetches differing ones in chunks and removes what the server no longer lists.
 * Deleting marks a sent row Deleted for the next upload, or removes it with its files when it was
 * never sent. Small Flow wrappers map dao entities to domain objects.
 */
package app.annotations.data

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import annotation.AnnotationAttachmentDto
import annotation.AnnotationFolderDto
import annotation.AnnotationFolderVersionDto
import annotation.AnnotationPlaceDTO
import annotation.UpdateInfoDTO
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationFolderEntity
import annotation.entity.AnnotationPlaceEntity
import annotation.entity.PlacedAnnotationEntity
import annotation.entity.PlacedAnnotationWithAllAttachmentsEntity
import annotation.request.AnnotationSyncRequestBody
import annotation.request.AnnotationTransferRequestBody
import annotation.request.AnnotationsExportRequestBody
import annotations.converters.StoragePaths
import annotations.converters.clampEnd
import api.auth.AnnotationApi
import app.annotation.Annotation2
import app.annotation.Annotation2.TextAnnotation
import app.annotation.AnnotationFolder
import app.annotation.AnnotationPlace2
import app.annotation.AnnotationWithAttachments
import app.annotation.Box
import app.annotation.ExtendedLoadingStatus
import app.annotation.GaMatrix
import app.annotation.GaPath
import app.annotation.PageText
import app.annotation.PageWord
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import app.annotation.SyncState
import app.annotation.markModified
import annotations.converters.compressImage
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import app.api.ApplicationError
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import app.util.UuidGenerator
import auth2.RequestTag
import de.peltetro.lookup.data.source.local.AppDatabase
import java.io.File
import json.JsonSerializer
import remote.result.AnnotationSyncResult
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.toImmutableList
import request.AnnotationFolderShareRequestBody
import result2.Result
import result2.Result.Error
import result2.Result.Success
import result2.flatMapSuccess
import result2.mapError
import result2.onSuccess
import result2.toError
import result2.toSuccess
import result2.toUnitResult

/**
 * The annotation store: folders, annotations, their places and attachments in Room, synced with
 * the annotation API. The constructor is the one the DI provider (ProvideSyncRepository) passes.
 */
class AnnotationsRepositoryImpl(
    private val database: AppDatabase,
    private val userPreferencesStore: DataStore<UserPreferences>,
    private val annotationStateStore: DataStore<AnnotationsSyncState>,
    private val annotationApi: AnnotationApi,
    private val documentFilesRepository: DownloadRepository,
    internal val accountRepository: AccountRepository,
    private val context: Context,
    jsonSerializer: JsonSerializer
) : DocumentStore {

    /**
     * The serializer's Json instance encodes the sync request bodies in refreshDocuments and
     * fetchVersionAnnotations.
     */
    private val json: Json = jsonSerializer.json

    /**
     * The three daos are taken from the database once and reused by every method. versionsDao also
     * supplies the downloaded version ids for the sync body and the version lookups of
     * transferAnnotations, while pagesDao only serves the rebuild of place text.
     */
    private val annotationsDao: AnnotationsDao = database.annotationsDao()
    private val versionsDao: VersionsDao = database.versionsDao()
    private val pagesDao: PagesDao = database.pagesDao()


    /**
     * Registered with documentFilesRepository as its progress listener in init; it is handed this
     * repository itself.
     */
    private val annotationDaoBuilder
            : DownloadRepository.DownloadCallback =
        DocumentOperationsHandler(this)
    private val accountListener: AccountRepository.AccountListener =
        LogoutCompletionHandler()

    /**
     * Both listeners are registered when the repository is built, once per instance; nothing in
     * this class removes them.
     */
    init {
        documentFilesRepository.addProgressListener(annotationDaoBuilder)
        accountRepository.addListener(accountListener)
    }

    /**
     * Read with first() when a new annotation needs its target folder and when a deleted folder
     * may be the chosen one; also exposed as currentDocumentUuid.
     */
    private val folderUuidFlow: Flow<String> =
        FirstSettingStringFlow(userPreferencesStore.data)

    /**
     * Exposed unchanged as currentDocumentTitle.
     */
    private val folderNameFlow: Flow<String?> =
        SecondSettingStringFlow(userPreferencesStore.data)

    /**
     * Exposed unchanged through observeSearchQuery.
     */
    private val deviceIdFlow: Flow<String?> =
        ThirdSettingStringFlow(userPreferencesStore.data)

    /**
     * Recomputed whenever any of the four non-synced counts or the sync state store emits; the
     * five latest values go to checkSyncRequired, and the result is exposed as importInProgress.
     * combine produces nothing until every source has emitted at least once.
     */
    private val isSyncingFlow: Flow<Boolean> = combine(
        annotationsDao.getNonSyncedAnnotationFoldersCount(),
        annotationsDao.getNonSyncedAnnotationsCount(),
        annotationsDao.getNonSyncedAnnotationPlacesCount(),
        annotationsDao.getNonSyncedAnnotationAttachmentsCount(),
        annotationStateStore.data,
        SyncRequiredCheck()::checkSyncRequired
    )

    /**
     * Writes through DefaultFolderUuidSetter. Callers pass a folder uuid: either the one chosen in
     * closeDocument, or "personal" when the chosen folder is deleted.
     */
    private suspend fun updateUserId(userId: String) {
        userPreferencesStore.updateData { DefaultFolderUuidSetter(userId)(it) }
    }

    /**
     * Called with the export e-mail in updatePageText and with null on logout.
     */
    private suspend fun updateUserName(userName: String?) {
        userPreferencesStore.updateData { ExportEmailSetter(userName)(it) }
    }

    /**
     * Called with the share name in searchText and with null on logout.
     */
    private suspend fun updateUserToken(userToken: String?) {
        userPreferencesStore.updateData { FolderSharingNameSetter(userToken)(it) }
    }

    /**
     * Held for the whole of refreshDocuments, so a second sync call waits until the first one has
     * uploaded and applied its response.
     */
    private val mutex = Mutex()
    /**
     * Completion listeners, called in insertion order after each annotation is created in
     * buildDocumentMeta.
     */
    private val listeners: MutableList<DocumentStore.DocumentCompletionListener> =
        mutableListOf()

    /**
     * Turns fetched place DTOs into entities marked UpToDate, each carrying the text its word
     * range covers. The text is taken from the existing row when the range is unchanged, and
     * rebuilt from page data otherwise. A place is dropped from the result when its version
     * details cannot be read or one of its pages has no page id. Page text is cached by page id
     * for the length of one call, so places that share a page load it only once.
     */
    private suspend fun buildAnnotationPlacesWithAnnotatedText(
        placeDtos: List<AnnotationPlaceDTO>,
        existingPlaces: List<AnnotationPlaceEntity>,
        versionsDao: VersionsDao,
        pagesDao: PagesDao,
        documentFilesRepository: DownloadRepository
    ): List<AnnotationPlaceEntity> {
        // Existing rows keyed by uuid, used to find the previous text and range of each incoming
        // place.
        val existingByUuid = existingPlaces.associateBy { it.uuid }
        val pageTextCache = mutableMapOf<Long, PageText>()

        return placeDtos.mapNotNull { dto ->
            val existing = existingByUuid[dto.uuid]
            // The stored text is reused only when the annotated range is unchanged
            val shouldRebuild = existing == null || existing.pageFromIndex != dto.startPage ||
                    existing.pageToIndex != dto.endPage ||
                    existing.wordStartIndex != dto.startWord ||
                    existing.wordEndIndex != dto.endWord

            val annotatedText = if (shouldRebuild) {
                // A failing lookup is caught and treated like a missing version, so the place is
                // skipped instead of failing the whole sync.
                val documentId = runCatching { versionsDao.getVersionDetails(dto.versionId) }
                    .getOrNull()?.version?.documentId ?: return@mapNotNull null
                val words = mutableListOf<PageWord>()

                // The page range is inclusive. When endPage is below startPage the range is empty,
                // and the rebuilt text comes from an empty word list.
                for (pageNumber in dto.startPage..dto.endPage) {
                    val pageId = pagesDao.getPageIdByNumber(dto.versionId, pageNumber)
                        ?: return@mapNotNull null
                    val pageText = pageTextCache.getOrPut(pageId) {
                        documentFilesRepository.loadPageData(
                            docId = documentId,
                            versionId = dto.versionId,
                            pageIndex = pageId,
                            loadText = true
                        )
                    }

                    // Only the first page starts at startWord and only the last page stops at
                    // endWord; pages in between contribute all their words. For startPage 3,
                    // endPage 4, startWord 10 and endWord 5, page 3 gives words 10 to its last
                    // index and page 4 gives words 0 to 5.
                    val startWord = if (pageNumber == dto.startPage) dto.startWord else 0
                    val endWord =
                        if (pageNumber == dto.endPage) dto.endWord else pageText.words.lastIndex
                    // Indexes are clamped to the page's word list, so an endWord past the end is
                    // cut to lastIndex, and a start beyond the end yields no words instead of an
                    // exception. With 8 words, range 6..20 takes words 6 and 7, and range 9..20
                    // takes none.
                    val slice = if (pageText.words.isNotEmpty()) {
                        val fromIndex = startWord.coerceAtLeast(0)
                        val toIndex = endWord.coerceAtMost(pageText.words.lastIndex)
                        if (fromIndex <= toIndex) {
                            pageText.words.slice(fromIndex..toIndex)
                        } else {
                            emptyList()
                        }
                    } else {
                        emptyList()
                    }
                    words += slice
                }

                words.toList().buildAnnotatedText()
            } else {
                existing.annotatedText
            }

            // The state is UpToDate because these rows come straight from the server.
            AnnotationPlaceEntity.fromDto(
                annotationPlaceDTO = dto,
                syncState = SyncState.UpToDate,
                annotatedText = annotatedText
            )
        }.toList()
    }

    /**
     * On logout the local annotation data is removed first; only then are the stored share name
     * and export e-mail cleared.
     */
    inner class LogoutCompletionHandler : AccountRepository.AccountListener {
        override suspend fun onLogout() {
            deleteAllAnnotationsData()
            updateUserToken(null)
            updateUserName(null)
        }
    }

    /**
     * Maps each emitted folder entity to its domain form. A null entity, meaning no folder has
     * that uuid, is passed on as null.
     */
    private class AnnotationFolderFlow(private val flow: Flow<AnnotationFolderEntity?>): Flow<AnnotationFolder?> {
        override suspend fun collect(collector: FlowCollector<AnnotationFolder?>) {
            flow.collect(AnnotationFolderCollector(collector))
        }
        private class AnnotationFolderCollector(val collector: FlowCollector<AnnotationFolder?>) : FlowCollector<AnnotationFolderEntity?> {
            override suspend fun emit(value: AnnotationFolderEntity?) {
                collector.emit(value?.toDomain())
            }
        }
    }

    /**
     * Maps each emitted entity to a PlacedAnnotation through toAnnotationEntity, with no filtering
     * or buffering.
     */
    private class PlacedAnnotationFlow(private val flow: Flow<PlacedAnnotationEntity>): Flow<PlacedAnnotation?> {
        override suspend fun collect(collector: FlowCollector<PlacedAnnotation?>) {
            flow.collect(PlacedAnnotationCollector(collector))
        }
        // The dao emits null once the annotation is gone, and null is passed on.
        private class PlacedAnnotationCollector(val collector: FlowCollector<PlacedAnnotation?>) : FlowCollector<PlacedAnnotationEntity?> {
            override suspend fun emit(value: PlacedAnnotationEntity?) {
                collector.emit(value?.toAnnotationEntity())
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

    /**
     * Flattens the attachments of every annotation in an emission into one list, which drops the
     * grouping by annotation; used for a page's graphic annotations.
     */
    private class GaAttachmentsFlow(private val flow: Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>): Flow<List<Annotation2>> {
        override suspend fun collect(collector: FlowCollector<List<Annotation2>>) {
            flow.collect(GaAttachmentsCollector(collector))
        }
        private class GaAttachmentsCollector(val collector: FlowCollector<List<Annotation2>>) : FlowCollector<List<PlacedAnnotationWithAllAttachmentsEntity>> {
            override suspend fun emit(value: List<PlacedAnnotationWithAllAttachmentsEntity>) {
                collector.emit(value.flatMap { it.toAnnotationWithAttachments().attachments })
            }
        }
    }

    /**
     * Keeps each annotation together with its attachments; used for the bookmarks of a version.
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



    /**
     * Retrieves changed folder UUIDs and versions from the API.
     * Compares these against local folders to determine if any folders are out of date
     * or have been deleted/added remotely.
     * Updates the sync state with the count of out-of-date folders.
     *
     * @return A Result indicating success or failure.
     */
    private suspend fun checkRemoteChanges(): Result<Unit> {
        // An API failure returns at once, before any local read or state change.
        val response =
            when (val result = annotationApi.fetchFolderVersions()) {
                is Result.Error -> return result.error.toError()
                is Result.Success -> result.value
            }

        // Mutable so that each matched local folder can be removed; the entries left afterwards
        // are folders that only the server has.
        val remoteFolderMap = response.annotationFoldersVersions.associate { it.uuid to it.version }.toMutableMap()

        var outOfDateCount = 0
        val localFolders = annotationsDao.getAllFolders()
        for (localFolder in localFolders) {
            // Personal folders are left out of both the comparison and the count.
            if (localFolder.isPersonal) continue
            // A local folder whose remote version differs counts once, a shared local folder the
            // server does not list counts once, and every remote folder left in the map counts
            // once. Local A(v1) and B(v2) against remote A(v1), B(v3) and C(v1) gives 1 for B plus
            // 1 for C, so 2.
            val remoteVersion = remoteFolderMap.remove(localFolder.uuid)
            if (remoteVersion != null) {
                if (remoteVersion != localFolder.version) {
                    outOfDateCount += 1
                }
            } else {
                outOfDateCount += 1
            }
        }

        outOfDateCount += remoteFolderMap.size

        // The server's personal version is stored as the remote version, so it can differ from
        // localAnnotationsVersion until a full sync sets both.
        annotationStateStore.updateData { current ->
            current.copy(
                remoteAnnotationsVersion = response.personalVersion,
                nonSyncedAnnotationFoldersCount = outOfDateCount
            )
        }
        return Result.Success(Unit)
    }

    // ==================== Private Helpers ====================

    private suspend fun cleanupAttachmentRecordAndData(uuid: String) {
        // The row goes first, then the file found by uuid; a missing file is not an error.
        annotationsDao.deleteAttachmentsByUuids(arrayOf(uuid))
        deleteCachedFile(uuid)
    }

    /**
     * Copies the content behind the uri into the attachment's storage file and returns that file.
     * Both streams are closed by use. When the resolver returns no stream, nothing is copied and
     * the file stays empty, because outputStream has already created it.
     */
    private fun copyAttachmentToFile(
        annotation: Annotation2,
        uri: Uri
    ): File {
        val file = StoragePaths.getAttachmentFile(context, annotation)
        val inputStream = context.contentResolver.openInputStream(uri)
        inputStream.use { input ->
            file.outputStream().use { outputStream ->
                input?.copyTo(outputStream)
            }
        }
        return file
    }

    /**
     * Removes an annotation together with its places and attachments. A row that was sent before
     * is soft-deleted: its places, attachments and the annotation itself are kept with state
     * Deleted and a fresh timestamp, so the next sync uploads the deletion. A New row, or any row
     * when shouldDeleteFromServer is set, is hard-deleted along with its attachment rows and
     * files.
     */
    private suspend fun deleteAnnotationEntity(
        entity: AnnotationEntity,
        shouldDeleteFromServer: Boolean = false
    ) {
        if (entity.syncState != SyncState.New && !shouldDeleteFromServer) {
            // Soft delete
            val currentPlaces = annotationsDao.getPlacesForAnnotation(entity.uuid)
            // Places are marked before the annotation, and each place gets its own
            // truncatedNowMillis call.
            val softDeletedPlaces = currentPlaces.map {
                it.copy(
                    updateTimestamp = truncatedNowMillis(),
                    syncState = SyncState.Deleted
                )
            }
            annotationsDao.updatePlaces(softDeletedPlaces.toTypedArray())

            // first() takes the current attachment list from the observing query. Each attachment
            // goes through deleteAttachment with splitSync false, so sent ones are soft-deleted
            // and New ones are removed with their files.
            val attachments = annotationsDao.getAttachmentsForAnnotation(entity.uuid).first()
            for (attachment in attachments) {
                deleteAttachment(attachment, splitSync = false)
            }
            val softDeletedEntity = entity.copy(
                updateTimestamp = truncatedNowMillis(),
                syncState = SyncState.Deleted
            )
            annotationsDao.updateAnnotations(arrayOf(softDeletedEntity))
        } else {
            // Hard delete
            val attachments = annotationsDao.getAttachmentsForAnnotation(entity.uuid).first()
            // Attachment rows are deleted before their files; the list was read beforehand, so the
            // uuids of the files are still known.
            annotationsDao.deleteAttachmentsByUuids(attachments.map { it.uuid }.toTypedArray())
            for (attachment in attachments) {
                deleteCachedFile(attachment.uuid)
            }
            // Places and folder links go with the annotation row through the foreign keys.
            annotationsDao.deleteAnnotationsByUuids(arrayOf(entity.uuid))
        }
    }

    /**
     * Deletes a non-personal folder; a personal one throws IllegalArgumentException before
     * anything changes. If the folder is the chosen one, updateUserId receives "personal". The
     * folder's annotations are always hard-deleted locally, whatever shouldDeleteFromServer says.
     * The folder row itself is removed when it is New or shouldDeleteFromServer is set, and is
     * otherwise marked Deleted for the next upload.
     */
    private suspend fun deleteAnnotationFolderEntity(
        folderEntity: AnnotationFolderEntity,
        shouldDeleteFromServer: Boolean = false
    ) {
        if (folderEntity.isPersonal) throw IllegalArgumentException("Can't delete personal folder.")
        val currentTitle = folderUuidFlow.first()
        if (currentTitle == folderEntity.uuid) {
            updateUserId("personal")
        }
        // Folder membership is read first, then the annotation rows are loaded by those uuids.
        val annotationUuids = annotationsDao.getAnnotationUuidsInFolder(folderEntity.uuid)
        val annotations = annotationsDao.getAnnotationsByUuids(annotationUuids.toTypedArray())
        for (annotation in annotations) {
            deleteAnnotationEntity(annotation, shouldDeleteFromServer = true)
        }
        // Unlike annotations and attachments, a soft-deleted folder keeps its timestamp; only its
        // sync state changes.
        if (folderEntity.syncState == SyncState.New || shouldDeleteFromServer) {
            annotationsDao.deleteFoldersByUuids(arrayOf(folderEntity.uuid))
        } else {
            annotationsDao.updateFolders(
                arrayOf(
                    folderEntity.copy(
                        syncState = SyncState.Deleted,
                    )
                )
            )
        }
    }

    /**
     * Soft-deletes the attachment when it was sent before and splitSync is false: the row is kept
     * as Deleted with a new timestamp and written back with insertAttachments. Otherwise the row
     * and its cached file are removed at once. The sync passes splitSync true, because the server
     * has already dropped the attachment.
     */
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
            annotationsDao.insertAttachments(arrayOf(softDeletedEntity))
        } else {
            cleanupAttachmentRecordAndData(entity.uuid)
        }
    }




    /**
     * Brings local attachments in line with the server's list of uuids and times. A local row
     * whose server time differs is refetched; a matching row that was New or Modified becomes
     * UpToDate. An unlisted row is hard-deleted unless uploadOnly is set or the row is New. Server
     * uuids with no local row are fetched too, in chunks, and the first failed chunk ends the call
     * before any fetched data is written locally.
     */
    private suspend fun performAnnotationAttachmentsSync(
        serverInfos: List<UpdateInfoDTO>,
        uploadOnly: Boolean = false
    ): Result<Unit> {
        // Mutable so that each matched local row is removed; the keys left over are attachments
        // that only the server has.
        val annotationAttachmentInfoMap = serverInfos
            .associate { it.uuid to it.time }.toMutableMap()
        val localAttachments = annotationsDao.getAllAttachments()
        val uuidsToFetch: MutableList<String> = mutableListOf()
        run {
            localAttachments.forEach { attachment ->
                val localTimestamp = annotationAttachmentInfoMap.remove(attachment.uuid)
                if (localTimestamp != null) {
                    // The server's time is compared in milliseconds against the stored
                    // updateTimestamp; any difference, older or newer, triggers a refetch.
                    if (localTimestamp.time != attachment.updateTimestamp) {
                        // the server's timestamp differs => fetch the attachment again
                        uuidsToFetch += attachment.uuid
                    } else if (attachment.syncState == SyncState.New
                        || attachment.syncState == SyncState.Modified
                    ) {
                        annotationsDao.insertAttachments(
                            arrayOf(attachment.copy(syncState = SyncState.UpToDate))
                        )
                    }
                } else if (!uploadOnly && attachment.syncState != SyncState.New) {
                    // A row the server no longer lists is deleted locally unless this is an
                    // upload-only pass.
                    // A New row was never sent (added while this sync's answer was on its way), so
                    // the next sync sends it.
                    deleteAttachment(attachment, true)
                }
            }
        }
        // Server-only uuids are appended after the changed ones, so a single fetch list covers
        // both.
        uuidsToFetch += annotationAttachmentInfoMap.keys
        val serverAttachments: MutableList<AnnotationAttachmentDto> =
            mutableListOf<AnnotationAttachmentDto>()
        run {
            if (uuidsToFetch.isNotEmpty()) {
                var attachmentUuidsStartIndex = 0
                // The chunk ends come from clampEnd. Each success moves the window to start at the
                // previous end, and the loop stops once clampEnd returns an end no greater than
                // the start.
                var attachmentUuidsEndIndex = clampEnd(0, uuidsToFetch.size)
                while (attachmentUuidsStartIndex < attachmentUuidsEndIndex) {
                    val uuidsSlice = uuidsToFetch
                        .subList(attachmentUuidsStartIndex, attachmentUuidsEndIndex)
                        .joinToString(",")
                    // fetch new or modified attachments
                    val serverResult = annotationApi.fetchAttachments(uuids = uuidsSlice)
                    when (serverResult) {
                        is Result.Success -> {
                            serverAttachments += serverResult.value
                            attachmentUuidsStartIndex = attachmentUuidsEndIndex
                            attachmentUuidsEndIndex =
                                clampEnd(attachmentUuidsEndIndex, uuidsToFetch.size)
                        }

                        is Result.Error -> return serverResult.toUnitResult()
                    }
                }
            }
        }
        // update local
        serverAttachments.forEach { dto ->
            val entity = AnnotationAttachmentEntity.fromDto(
                attachmentDTO = dto, syncState = SyncState.UpToDate
            )
            // attachments with content that are not stored locally yet need their file downloaded
            val isAlreadyDownloaded = entity.contentType.isBinaryContent &&
                    localAttachments.none { it.uuid == dto.uuid }
            // The file is downloaded only for binary content that has no local row yet. If the
            // entity has no domain form or the download fails, the row is skipped and not stored;
            // the next sync then finds it server-only and fetches it again.
            if (isAlreadyDownloaded) {
                entity.toDomain()?.let { domain ->
                    val target = StoragePaths.getAttachmentFile(context, domain)
                    when (val result = annotationApi.downloadAttachment(entity.uuid)) {
                        is Result.Success -> target.writeBytes(result.value.bytes())
                        is Result.Error -> return@forEach
                    }
                } ?: return@forEach
            }
            // Stored with state UpToDate. A changed attachment keeps its existing file, because
            // only new binary rows are downloaded.
            with(annotationsDao) {
                insertAttachments(arrayOf(entity))
            }
        }
        // Returns success only; toUnitResult discards the fetched list.
        return serverAttachments.toSuccess().toUnitResult()
    }

    /**
     * Looks the file up by uuid alone; when no file exists, nothing happens.
     */
    private fun deleteCachedFile(uuid: String) {
        val file = StoragePaths.findFileByUuid(context = context, uuid = uuid)
        if (file != null && file.exists()) {
            file.delete()
        }
    }

    /**
     * Current time in epoch milliseconds with the millisecond field zeroed, so stored timestamps
     * are whole seconds: a time ending in .734 s is stored ending in .000 s. These values are what
     * the sync compares with server times.
     */
    private fun truncatedNowMillis(): Long =
        Calendar.getInstance().apply {
            set(Calendar.MILLISECOND, 0)
        }.time.time

    /**
     * Same scheme as the attachment sync, but compared by folder version instead of by time, and
     * personal folders are left out. A fetched folder is updated when a local row with its uuid
     * existed at the start of the call, and inserted otherwise. Unlike attachments and
     * annotations, a folder whose version matches does not have a New or Modified state reset
     * here.
     */
    private suspend fun performAnnotationFoldersSync(
        serverInfos: List<AnnotationFolderVersionDto>,
        uploadOnly: Boolean
    ): Result<Unit> {
        val annotationFolderInfoMap = serverInfos
            .associate { it.uuid to it.version }.toMutableMap()
        val uuidsToFetch: MutableList<String> = mutableListOf()
        val localFolders = annotationsDao.getAllFolders()
        localFolders.forEach { folder ->
            if (folder.isPersonal) return@forEach
            val localVersion = annotationFolderInfoMap.remove(folder.uuid)
            if (localVersion != null) {
                if (localVersion != folder.version) {
                    uuidsToFetch += folder.uuid
                }
            } else if (!uploadOnly && folder.syncState != SyncState.New) {
                // As with attachments, local folders missing on the server are removed only when
                // uploadOnly is false (and a New one, never sent, stays for the next sync).
                deleteAnnotationFolderEntity(folder, true)
            }
        }
        // Server-only uuids join the changed ones in one fetch list.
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
                        is Result.Success -> {
                            serverAnnotationFolders += serverResult.value
                            uuidStartIndex = uuidEndIndex
                            uuidEndIndex = clampEnd(uuidEndIndex, uuidsToFetch.size)
                        }

                        is Result.Error -> {
                            return serverResult.toUnitResult()
                        }
                    }
                }
            }
        }
        // update local
        serverAnnotationFolders.forEach { dto ->
            val entity = AnnotationFolderEntity.fromDto(
                dtoFolder = dto, syncState = SyncState.UpToDate
            )
            with(annotationsDao) {
                // Presence is judged from the folder list read at the start of this call.
                if (localFolders.any { folder -> folder.uuid == dto.uuid }) {
                    updateFolders(arrayOf(entity))
                } else {
                    insertFolders(arrayOf(entity))
                }
            }
        }
        return serverAnnotationFolders.toSuccess().toUnitResult()
    }



    /**
     * Reconciles annotation rows by uuid and server time. An unlisted local row is hard-deleted
     * unless deepSync is set or the row is New. Rows whose time differs, and server-only uuids,
     * are fetched through fetchInChunks. Matching rows that were New or Modified are marked
     * UpToDate.
     */
    private suspend fun performAnnotationsSync(
        uaDTOs: List<UpdateInfoDTO>,
        deepSync: Boolean = false
    ): Result<Unit> {
        val localAnnotations = annotationsDao.getAllAnnotations()

        val mutableUAs = uaDTOs.associate { it.uuid to it.time }.toMutableMap()
        val annotationsToUpdate = mutableListOf<String>()
        localAnnotations.forEach { ua ->
            val remoteTime = mutableUAs.remove(ua.uuid)
            if (remoteTime == null) {
                // A deep sync never deletes local annotations that are missing from the server
                // list; only a regular sync treats absence as a remote deletion (of one it was sent).
                if (!deepSync && ua.syncState != SyncState.New) {
                    deleteAnnotationEntity(ua, true)
                }
            } else if (remoteTime.time != ua.updateTimestamp) {
                // Any difference, older or newer, means the server's copy replaces the local one.
                annotationsToUpdate.add(ua.uuid)
            } else {
                if (ua.syncState == SyncState.New || ua.syncState == SyncState.Modified) {
                    annotationsDao.updateAnnotations(arrayOf(ua.copy(syncState = SyncState.UpToDate)))
                }
            }
        }

        annotationsToUpdate.addAll(mutableUAs.keys)
        // One request per chunk. A failure returns before any fetched annotation is written, and
        // the state changes made above stay in place.
        val newAnnotations = fetchInChunks(
            data = annotationsToUpdate,
            blockBuilder = { annotationApi.getBatchAnnotations(it) },
        )
        if (newAnnotations !is Result.Success) {
            return newAnnotations.toUnitResult()
        }

        newAnnotations.value.forEach { ua ->
            val syncEntity = AnnotationEntity.fromDto(ua, SyncState.UpToDate)
            // The insert in reassignAnnotationFolders keeps an existing row, so a changed one is
            // updated first.
            annotationsDao.updateAnnotations(arrayOf(syncEntity))
            // The folder links of each annotation are rebuilt from the server's folder list for
            // it.
            annotationsDao.reassignAnnotationFolders(syncEntity, ua.folders)
        }

        return newAnnotations.toUnitResult()
    }

    /**
     * Same scheme for places, with two differences: an unlisted place removes its whole
     * annotation, and fetched places get their annotated text from
     * buildAnnotationPlacesWithAnnotatedText before they are stored.
     */
    private suspend fun performAnnotationPlacesSync(
        uaDTOs: List<UpdateInfoDTO>,
        deepSync: Boolean = false
    ): Result<Unit> {
        val localAnnotationPlaces = annotationsDao.getAllPlaces()

        val mutableUAs = uaDTOs.associate { it.uuid to it.time }.toMutableMap()
        val annotationPlacesToUpdate = mutableListOf<String>()
        localAnnotationPlaces.forEach { place ->
            val updateTimestamp = mutableUAs.remove(place.uuid)
            if (updateTimestamp == null) {
                if (!deepSync && place.syncState != SyncState.New) {
                    // A place is the position of its annotation, so a place the server dropped
                    // goes with its annotation.
                    annotationsDao.deleteAnnotationsByUuids(arrayOf(place.annotationUuid))
                }
            } else if (updateTimestamp.time != place.updateTimestamp) {
                annotationPlacesToUpdate.add(place.uuid)
            } else {
                if (place.syncState == SyncState.New || place.syncState == SyncState.Modified) {
                    annotationsDao.updatePlaces(arrayOf(place.copy(syncState = SyncState.UpToDate)))
                }
            }
        }

        val remainingUAs = mutableUAs.keys
        annotationPlacesToUpdate.addAll(remainingUAs)

        val newAnnotationPlaces = fetchInChunks(
            data = annotationPlacesToUpdate,
            blockBuilder = { annotationApi.getBatchAnnotationsPlaces(uaUuid = it) },
        )
        if (newAnnotationPlaces !is Result.Success) {
            return newAnnotationPlaces.toUnitResult()
        }

        // Read after the loop's changes, so existing text and ranges come from the current rows.
        val allPlaces = annotationsDao.getAllPlaces()

        // Places that cannot be resolved to a version or a page are left out and are not written
        // in this pass.
        val fetchedPlaces = buildAnnotationPlacesWithAnnotatedText(
            newAnnotationPlaces.value,
            allPlaces,
            versionsDao,
            pagesDao,
            documentFilesRepository
        )

        // Every place returned by buildAnnotationPlacesWithAnnotatedText is stored: changed ones
        // are updated, new ones inserted.
        annotationsDao.updatePlaces(fetchedPlaces.toTypedArray())
        annotationsDao.insertAnnotationPlaces(fetchedPlaces.toTypedArray())

        return newAnnotationPlaces.toUnitResult()
    }

    /**
     * Vezme soubor přidružený k UA z disku a vytvoří z ní MultiPart část pro upload.
     */
    /**
     * Fetches the uuids in consecutive batches (ends placed by clampEnd, uuids joined by commas,
     * as the folder and attachment syncs do); the first failed batch is returned as the result.
     */
    private suspend fun <T> fetchInChunks(
        data: List<String>,
        blockBuilder: suspend (String) -> Result<List<T>>,
    ): Result<List<T>> {
        // Results of successful chunks are collected in order; an error discards them. With empty
        // data, the outcome depends on clampEnd(0, 0): a value of 0 skips the loop and yields an
        // empty success.
        val fetched = mutableListOf<T>()
        var startIndex = 0
        var endIndex = clampEnd(0, data.size)
        while (startIndex < endIndex) {
            when (val result = blockBuilder(data.subList(startIndex, endIndex).joinToString(","))) {
                is Result.Success -> fetched += result.value
                is Result.Error -> return result
            }
            startIndex = endIndex
            endIndex = clampEnd(endIndex, data.size)
        }
        return Result.Success(fetched)
    }

    /**
     * Builds the multipart part named "files" from the attachment's cached file, using the file's
     * own name and a generic binary type. Returns null when no file is found for the uuid, and
     * refreshDocuments then leaves the attachment out.
     */
    private fun createFilePart(annotation: Annotation2): MultipartBody.Part? {
        val existingFile = StoragePaths.findFileByUuid(context, annotation.uuid)
        if (existingFile != null) {
            val requestBody = existingFile.asRequestBody("application/octet-stream".toMediaType())
            val filePart = MultipartBody.Part.createFormData("files", existingFile.name, requestBody)
            return filePart
        }
        return null
    }

    /**
     * Each emission of the displayed folders is mapped to domain folders.
     */
    override fun observeDocuments(): Flow<List<AnnotationFolder>> =
        annotationsDao.getDisplayedAnnotationFolders()
            .map { folders -> folders.map { it.toDomain() } }


    /**
     * documentId is passed to the query as the version id.
     */
    override fun observePageBookmarks(
        documentId: Long,
        pageIndex: Int
    ): Flow<List<AnnotationWithAttachments>> = annotationsDao.getBookmarkAnnotationFromPage(
        versionId = documentId,
        page = pageIndex
    ).map { annotations -> annotations.map { it.toAnnotationWithAttachments() } }

    /**
     * The personal folder is refused with IllegalArgumentException. Otherwise only the sync state
     * changes, through markModified, before the folder is written.
     */
    override suspend fun updateDocument(folder: AnnotationFolder) {
        require(!folder.isPersonal) { "Editing of the personal annotations folder is not allowed." }
        val delta = folder.copy(
            syncState = folder.syncState.markModified()
        )
        annotationsDao.updateFolders(
            arrayOf(AnnotationFolderEntity.fromDomain(delta))
        )
    }

    override suspend fun addImageAttachment(
        annotationUuid: String,
        uri: Uri
    ): Annotation2.ImageAnnotation {
        val attachment = Annotation2.ImageAnnotation(
            uuid = UuidGenerator.generateUuid(),
            annotationUuid = annotationUuid
        )
        // Compression reads the source uri and writes the attachment file on the IO dispatcher.
        // The entity is stored only after the file has been written.
        // An image that cannot be decoded writes no file, and then nothing is stored.
        val written = withContext(Dispatchers.IO) {
            StoragePaths.getAttachmentFile(context, attachment)
                .also { file ->
                    compressImage(context, uri, file)
                }.exists()
        }
        // The returned attachment is the same object either way, so callers receive it even when
        // nothing was stored.
        if (written) annotationsDao.insertAttachments(
            arrayOf(AnnotationAttachmentEntity.fromDomain(attachment))
        )
        return attachment
    }

    /**
     * documentId is used as the version id, and each annotation keeps its attachments.
     */
    override fun observeAnnotations(documentId: Long): Flow<List<AnnotationWithAttachments>> =
        annotationsDao.getRegularAnnotationsWithAttachments(
            versionId = documentId
        ).map { annotations -> annotations.map { it.toAnnotationWithAttachments() } }

    /**
     * All graphic attachments of the page, flattened into one list through GaAttachmentsFlow.
     */
    override fun observePageAnnotations(
        documentId: Long,
        pageIndex: Int
    ): Flow<List<Annotation2>> = GaAttachmentsFlow(
        annotationsDao.getAllGraphicAnnotationForPage(
            versionId = documentId,
            page = pageIndex
        )
    )

    /**
     * Creates and stores a new folder with a generated uuid and the given title; the other
     * constructor values are fixed here.
     */
    override suspend fun deleteDocumentFile(title: String) {
        val folder = AnnotationFolder(UuidGenerator.generateUuid(), title, true, false, null)
        annotationsDao.insertFolders(arrayOf(AnnotationFolderEntity.fromDomain(folder)))
    }

    /**
     * Adds the listener to the list that buildDocumentMeta reads; registering the same listener
     * twice makes it run twice.
     */
    override fun registerCompletionListener(
        handler: DocumentStore.DocumentCompletionListener
    ) {
        listeners.add(handler)
    }

    override suspend fun saveDocument(folder: AnnotationFolder): Result<Unit> {
        // The local folder is removed only when the server call succeeds. On failure the
        // local state stays as it was and the error is returned.
        val result = annotationApi.unsubscribe(folder.uuid)
        if (result is Result.Success) {
            // Passing true hard-deletes the folder row locally, since the server side is already
            // gone.
            deleteAnnotationFolderEntity(AnnotationFolderEntity.fromDomain(folder), true)
        }
        return result.toUnitResult()
    }

    override suspend fun createPage(
        documentId: Long,
        pageIndex: Int,
        annotationUuid: String,
        text: String
    ): AnnotationWithAttachments {
        // Creates a Loading-type annotation on the single page with words 0 to 0;
        // buildDocumentMeta files this type under the personal folder.
        val chapter = buildDocumentMeta(
            documentId,
            pageIndex,
            pageIndex,
            0,
            0,
            ReaderState.Loading,
            annotationUuid
        )

        // A null or blank text adds no attachment and gives an empty list; otherwise one text
        // attachment is stored under the new annotation's uuid.
        val bookmark = text.takeIf { !it.isNullOrBlank() }
            ?.let { addTextAttachment(chapter.uuid, text = it) }?.let { listOf(it) }
            ?: emptyList()

        return AnnotationWithAttachments(chapter, bookmark)
    }

    /**
     * The file is copied before the size check, so an oversized PDF is written in full and then
     * deleted. Only files within the limit get a database row.
     */
    override suspend fun addPdfAttachment(
        annotationUuid: String,
        title: String,
        uri: Uri
    ): Result<Annotation2.TitleAnnotation> {
        val annotation = Annotation2.TitleAnnotation(
            uuid = UuidGenerator.generateUuid(),
            annotationUuid = annotationUuid,
            title = title
        )
        val file = copyAttachmentToFile(
            annotation = annotation,
            uri = uri
        )
        // Files larger than 50 MiB are rejected.
        if (file.length() > 52_428_800L) {
            file.delete()
            return ApplicationError.PdfAttachmentTooLargeError.toError()
        } else {
            annotationsDao.insertAttachments(arrayOf(AnnotationAttachmentEntity.fromDomain(annotation)))
        }
        return annotation.toSuccess()
    }

    /**
     * Transfers annotations to [documentId] from the newest loaded version older than it.
     *
     * @return success without a request when no such version exists, otherwise the server result.
     */
    suspend fun transferAnnotations(documentId: Long): Result<Unit> {
        // The documentId of the given version names the document whose loaded versions are
        // candidates.
        val sourceId = versionsDao.getVersionDetails(documentId).version.documentId
        val versions = versionsDao.getVersionsByDocumentId(sourceId).filter {
            it.loadingStatus == ExtendedLoadingStatus.Loaded
        }
        // The highest loaded version below documentId is the source. With loaded versions 3, 5 and
        // 8 and documentId 8, version 5 is used; for documentId 3 none is lower, so success
        // returns without a request. A negative best id counts as none.
        val sourceDocumentId = versions.filter {
            it.versionId < documentId
        }.maxByOrNull { smartcard ->
            smartcard.versionId
        }?.versionId?.takeIf { it >= 0 } ?: return Result.Success(Unit)

        return annotationApi.transferAnnotations(
            body = AnnotationTransferRequestBody(
                baseVersion = sourceDocumentId,
                targetVersions = listOf(documentId)
            )
        ).toUnitResult()
    }

    override suspend fun fetchDocumentContent(
        folder: AnnotationFolder
    ): Result<String?> {
        val response = annotationApi.shareContentRaw(folder.uuid)
        // On success, the share name is stored on the folder, but only when it differs, which
        // avoids a needless database write. The returned value is the share link.
        if (response is Result.Success) {
            val shareName = response.value.shareName
            if (shareName != folder.shareName) {
                annotationsDao.updateFolders(
                    arrayOf(AnnotationFolderEntity.fromDomain(folder.copy(shareName = shareName)))
                )
            }
        }
        // An error keeps the server's error and drops the value type, so callers see
        // Result<String?>.
        return when (response) {
            is Result.Success -> Result.Success(response.value.shareLink)
            is Result.Error -> Result.Error(response.error)
        }
    }

    /**
     * On success the folder is stored as no longer shared, with its share name cleared; an error
     * leaves the folder untouched and is returned.
     */
    override suspend fun deleteDocument(folder: AnnotationFolder): Result<Unit> =
        annotationApi.unsubscribeFolder(folder.uuid).onSuccess {
            annotationsDao.updateFolders(
                arrayOf(AnnotationFolderEntity.fromDomain(folder.copy(isShared = false, shareName = null)))
            )
        }.toUnitResult()

    /**
     * The e-mail is stored before the request, so it is kept even when the export fails. The
     * version id is sent as a request tag, not in the body.
     */
    override suspend fun updatePageText(
        versionId: Long,
        email: String,
        localization: String
    ) : Result<Unit> {
        updateUserName(email)
        return annotationApi.exportAnnotations(
            body = AnnotationsExportRequestBody(email, localization),
            tag = RequestTag.VersionToken(versionId)
        ).toUnitResult()
    }

    /**
     * Builds the text attachment, stores it, and returns it; createPage uses this for its note.
     */
    override suspend fun addTextAttachment(
        annotationUuid: String,
        text: String
    ) = TextAnnotation(
        uuid = UuidGenerator.generateUuid(),
        annotationUuid = annotationUuid,
        text = text
    ).also {
        annotationsDao.insertAttachments(arrayOf(AnnotationAttachmentEntity.fromDomain(it)))
    }

    override val currentDocumentTitle: Flow<String?> = folderNameFlow

    /**
     * Emits the annotation with this uuid on the page, or null once it is gone.
     */
    override fun observeDocumentMeta(
        pageId: Long,
        uuid: String
    ): Flow<PlacedAnnotation?> = PlacedAnnotationFlow(annotationsDao.getAnnotationByPageAndUuid(pageId, uuid))

    /**
     * The timestamp is refreshed and the state marked modified before the write, so the next sync
     * uploads the change.
     */
    override suspend fun saveDocumentMeta(
        placed: PlacedAnnotation
    ) = placed.copy(
        updateTimestamp = truncatedNowMillis(),
        syncState = placed.syncState.markModified()
    ).let {
        annotationsDao.updateAnnotations(arrayOf(AnnotationEntity.fromDomain(it)))
    }

    /**
     * The success value is reduced to a (share name, folder title) pair; errors are passed
     * on unchanged.
     */
    override suspend fun getDocumentLabels(name: String): Result<Pair<String?, String?>> =
        when (val result = annotationApi.getFolderSubscriptionData(name)) {
            is Result.Success -> Result.Success(
                    result.value.run { shareName to groupName }
                )
            is Result.Error -> Result.Error(result.error)
        }

    /**
     * Displayed attachments of one annotation; rows without a domain form are left out.
     */
    override fun observeAnnotationsOf(annotationUuid: String): Flow<List<Annotation2>> = AnnotationAttachmentsFlow(
        annotationsDao.getDisplayedAnnotationAttachments(annotationUuid)
    )

    /**
     * The share name is saved as a preference before any network call. A folder that is still New
     * is uploaded first through refreshDocuments, which takes the sync mutex. An error there, or
     * in the share request, returns without changing the folder. On success the folder is stored
     * as shared under the server's share name, and the share link is returned.
     */
    override suspend fun searchText(
        folder: AnnotationFolder,
        shareName: String
    ) : Result<String?> {
        updateUserToken(shareName)
        // A folder that is not on the server yet is synced before it is shared.
        if (folder.syncState == SyncState.New) {
            when (val result = refreshDocuments()) {
                is Result.Error -> return Result.Error(result.error)
                is Result.Success -> Unit
            }
        }
        val shareResult = when (val result = annotationApi.shareFolder(folder.uuid, AnnotationFolderShareRequestBody(shareName))) {
            is Result.Error -> return Result.Error(result.error)
            is Result.Success -> result.value
        }
        annotationsDao.updateFolders(
            arrayOf(
                AnnotationFolderEntity.fromDomain(
                    folder.copy(
                        shareName = shareResult.shareName,
                        isShared = true
                    )
                )
            )
        )
        return Result.Success(shareResult.shareLink)
    }

    /**
     * Works like saveDocumentMeta, but for a place: the timestamp is refreshed and the sync state
     * marked modified before storing.
     */
    override suspend fun updateDisplayOptions(place: AnnotationPlace2)  = place.copy(
        updateTimestamp = truncatedNowMillis(),
        syncState = place.syncState.markModified()
    ).let {
        annotationsDao.updatePlaces(arrayOf(AnnotationPlaceEntity.fromDomain(it)))
    }

    /**
     * Bookmarks of one version, each with its attachments.
     */
    override fun observeVersionBookmarks(documentId: Long): Flow<List<AnnotationWithAttachments>> = BookmarksFlow(
        annotationsDao.getBookmarkAnnotationForVersion(documentId)
    )

    /**
     * Deletes the page's active graphic attachments one at a time: sent ones are soft-deleted, New
     * ones are removed with their files. The annotations that hold them remain.
     */
    override suspend fun deletePageGraphicAttachments(
        documentId: Long,
        pageNumber: Int
    ) {
        val attachments = annotationsDao.getAllGraphicAnnotationForPage(
            versionId = documentId,
            page = pageNumber
        ).first().flatMap {
            it.activeAttachments
        }
        attachments.forEach {
            deleteAttachment(it, false)
        }
    }

    /**
     * Personal folders are kept; every other folder is deleted, then every annotation, and only
     * after that are the sync state's versions and folder count reset. The result is always Success,
     * because no step here reports a failure.
     */
    suspend fun deleteAllAnnotationsData(): Result<Unit> =
        annotationsDao.getAllFolders()
            .forEach { folder ->
                if (!folder.isPersonal) {
                    // Hard deletion: folders and their annotations are removed without the
                    // deletion ever being uploaded.
                    deleteAnnotationFolderEntity(folder, true)
                }
            }
            .let {
                // Annotations left after the folder loop, such as those linked only to personal
                // folders, are hard-deleted here.
                annotationsDao.getAllAnnotations()
                    .forEach { entity ->
                        deleteAnnotationEntity(entity, true)
                    }
                annotationStateStore.updateData { syncState ->
                    AllAnnotationsDataDeleter()(syncState)
                }
                Result.Success(Unit)
            }

    /**
     * The attachment is turned back into an entity, and its sync state decides between soft and
     * hard deletion.
     */
    override suspend fun deleteAnnotation(attachment: Annotation2) {
        deleteAttachment(AnnotationAttachmentEntity.fromDomain(attachment), false)
    }

    /**
     * The text box goes onto the page's first graphic annotation. If the page has none, a
     * Failed-type annotation is created covering the page with words 0 to 0 and empty text, which
     * buildDocumentMeta files under the personal folder. The box attachment is then stored and
     * returned.
     */
    override suspend fun createAnnotation(
        documentId: Long,
        pageNumber: Int,
        box: Box,
        fontSize: Int,
        fontColor: Int,
        borderThickness: Int,
        borderColor: Int,
        backgroundColor: Int,
        text: String
    ): Annotation2.GaTextAnnotation {
        // Attach to the page's existing annotation, creating one if the page has none yet
        val annotationUuid = annotationsDao.getAllGraphicAnnotationForPage(documentId, pageNumber)
            .first().firstOrNull()
            ?.annotation?.uuid ?: buildDocumentMeta(
            documentId,
            pageNumber,
            pageNumber,
            0,
            0,
            ReaderState.Failed,
            ""
        ).uuid

        return Annotation2.GaTextAnnotation(
            uuid = UuidGenerator.generateUuid(),
            annotationUuid = annotationUuid,
            box = box,
            fontColor = fontColor,
            borderThickness = borderThickness,
            borderColor = borderColor,
            backgroundColor = backgroundColor,
            fontSize = fontSize,
            text = text
        ).also { gaAnnotation ->
            annotationsDao.insertAttachments(arrayOf(AnnotationAttachmentEntity.fromDomain(gaAnnotation)))
        }
    }

    /**
     * Chooses the target annotation the same way as createAnnotation. The scale and translation
     * values are stored as the drawing's matrix alongside its path.
     */
    override suspend fun createInkAnnotation(
        documentId: Long,
        pageNumber: Int,
        strokeWidth: Int,
        strokeOpacity: Int,
        colorRGB: Int,
        scaleX: Float,
        scaleY: Float,
        translateX: Float,
        translateY: Float,
        path: GaPath
    ): Annotation2.GaDrawingAnnotation {
        // Attach to the page's existing annotation, creating one if the page has none yet
        val annotationUuid = annotationsDao.getAllGraphicAnnotationForPage(documentId, pageNumber)
            .first().firstOrNull()
            ?.annotation?.uuid ?: buildDocumentMeta(
            documentId,
            pageNumber,
            pageNumber,
            0,
            0,
            ReaderState.Failed,
            ""
        ).uuid

        return Annotation2.GaDrawingAnnotation(
            uuid = UuidGenerator.generateUuid(),
            annotationUuid = annotationUuid,
            color = colorRGB,
            thickness = strokeWidth,
            opacity = strokeOpacity,
            gaMatrix = GaMatrix(
                scaleX = scaleX,
                scaleY = scaleY,
                translateX = translateX,
                translateY = translateY
            ),
            path = path
        ).also { gaAnnotation ->
            annotationsDao.insertAttachments(arrayOf(AnnotationAttachmentEntity.fromDomain(gaAnnotation)))
        }
    }

    override val currentDocumentUuid: Flow<String> = folderUuidFlow


    /** Sync all local changes with the backend. */
    override suspend fun refreshDocuments(): Result<Unit> {
        // With sync disabled, the call succeeds without any request and without taking the lock.
        if (!accountRepository.observeSyncEnabled().first()) return Result.Success(Unit)
        // The lock covers reading, uploading and applying the answer, so no second sync can
        // interleave with this one.
        mutex.withLock {
            // Attachment files are sent as multipart parts; a new attachment refers to its part by
            // index (-1 = no file)
            val attachmentParts = ArrayList<MultipartBody.Part>()
            // An attachment whose file part cannot be built is dropped from this sync and stays
            // New locally.
            val newAttachmentRequests = annotationsDao.getAttachmentsBySyncState(SyncState.New)
                .mapNotNull { attachment ->
                    val attachmentIndex = if (attachment.contentType.isBinaryContent) {
                        attachment.toDomain()?.let { createFilePart(it) }?.let { part ->
                            attachmentParts.add(part)
                            // The index is read right after adding, so it always points at this
                            // attachment's own part in the list sent below.
                            attachmentParts.lastIndex
                        }
                    } else {
                        -1
                    }
                    attachmentIndex?.let { attachment.toIndexedRecord(it) }
                }

            // For each of the four kinds, the body carries the deleted uuids plus the modified and
            // new rows read by sync state, together with the downloaded version ids.
            val body = AnnotationSyncRequestBody(
                versionIds = versionsDao.getDownloadedVersionsIds(),
                deletedAnnotationFoldersUuids = annotationsDao.getDeletedAnnotationFolderUuids(),
                modifiedAnnotationFolders = annotationsDao.getFoldersBySyncState(SyncState.Modified).map { it.toDto() },
                newAnnotationFolders = annotationsDao.getFoldersBySyncState(SyncState.New).map { it.toDto() },
                deletedAnnotationsUuids = annotationsDao.getDeletedAnnotationsUuids(),
                modifiedAnnotations = annotationsDao.getTagsBySyncState(SyncState.Modified).map { it.toModel() },
                newAnnotations = annotationsDao.getTagsBySyncState(SyncState.New).map { it.toModel() },
                deletedPlacesUuids = annotationsDao.getDeletedAnnotationPlacesUuids(),
                modifiedAnnotationPlaces = annotationsDao.getPlacesBySyncState(SyncState.Modified).map { it.toPlaceRecord() },
                newAnnotationPlaces = annotationsDao.getPlacesBySyncState(SyncState.New).map { it.toRecord() },
                deletedAnnotationAttachments = annotationsDao.getDeletedAnnotationAttachmentsUuids(),
                modifiedAnnotationAttachments = annotationsDao.getAttachmentsBySyncState(SyncState.Modified).map { it.toAttachmentRecord() },
                newAnnotationAttachments = newAttachmentRequests,
            )

            // The JSON body and the file parts go in one request; the parts keep the order their
            // indexes were assigned in.
            val syncResult = annotationApi.sync(
                json.encodeToString(body).toRequestBody("application/json; charset=utf-8".toMediaType()),
                attachmentParts.toImmutableList(),
            )

            // The server answers with what it holds after the upload; the local store is brought
            // to that state. The first failing step skips the later ones.
            val result: Result<Unit> = syncResult.flatMapSuccess { response ->
                applyRemoteState(response, keepLocal = false).onSuccess {
                    // The versions only become equal when every step succeeded.
                    annotationStateStore.updateData {
                        it.copy(
                            localAnnotationsVersion = response.annotationsVersion,
                            remoteAnnotationsVersion = response.annotationsVersion,
                            nonSyncedAnnotationFoldersCount = 0,
                            syncFailed = false
                        )
                    }
                }
            }

            // Any failure, from the upload or from any apply step, sets syncFailed and leaves the
            // stored versions as they were.
            if (result is Result.Error) {
                annotationStateStore.updateData { it.copy(syncFailed = true) }
            }

            return result
        }
    }

    /**
     * Folders, annotations, places and attachments in turn; the first error is returned. With
     * keepLocal, local entries the server does not list are kept (the list covers one version).
     */
    private suspend fun applyRemoteState(
        response: AnnotationSyncResult,
        keepLocal: Boolean
    ): Result<Unit> {
        // Folders come first, then annotations, which link to folders, then places, which name
        // their annotation, and finally attachments. keepLocal is passed on as uploadOnly or
        // deepSync.
        performAnnotationFoldersSync(response.annotationFoldersVersions, uploadOnly = keepLocal)
            .let { if (it is Result.Error) return it }
        performAnnotationsSync(response.annotations, deepSync = keepLocal)
            .let { if (it is Result.Error) return it }
        performAnnotationPlacesSync(response.annotationPlaces, deepSync = keepLocal)
            .let { if (it is Result.Error) return it }
        return performAnnotationAttachmentsSync(response.annotationAttachments, uploadOnly = keepLocal)
    }

    /**
     * Writes the attachment with a fresh timestamp and a state from markModified, so the next sync
     * uploads it as modified.
     */
    override suspend fun saveAnnotation(annotation: Annotation2) {
        val entity = AnnotationAttachmentEntity.fromDomain(annotation)
        val deletedEntity = entity.copy(
            updateTimestamp = truncatedNowMillis(),
            syncState = entity.syncState.markModified()
        )
        annotationsDao.insertAttachments(arrayOf(deletedEntity))
    }

    /**
     * Emits the folder, or null while no folder has the uuid.
     */
    override fun observeDocumentById(uuid: String): Flow<AnnotationFolder?> {
        return AnnotationFolderFlow(annotationsDao.getFolderByUuid(uuid))
    }

    /**
     * Every annotation found for the version is hard-deleted locally together with its attachments
     * and files, and nothing is uploaded for them; the result is always success.
     */
    suspend fun deleteVersionAnnotations(versionId: Long): Result<Unit> {
        val annotations = annotationsDao.getAnnotationsByPage(versionId)
        for (entity in annotations) {
            deleteAnnotationEntity(entity, shouldDeleteFromServer = true)
        }
        return Result.Success(Unit)
    }

    /**
     * A sent folder is marked Deleted for upload and a New one is removed; in both cases its
     * annotations are hard-deleted. A personal folder throws before the success is returned.
     */
    override suspend fun archiveDocument(folder: AnnotationFolder): Result<Unit> {
        val entity = AnnotationFolderEntity.fromDomain(folder)
        deleteAnnotationFolderEntity(entity)
        return Result.Success(Unit)
    }

    suspend fun fetchVersionAnnotations(versionId: Long): Result<Unit> {
        // Only the version id is set; all other body fields keep their defaults.
        val requestBody = AnnotationSyncRequestBody(
            versionIds = listOf(versionId)
        )
        val requestJson = json.encodeToString(
            requestBody
        ).toRequestBody("application/json; charset=utf-8".toMediaType())

        // Each sync step runs only after the previous one succeeded; the first failure returns its
        // error, so later steps are skipped and the local data holds the steps applied so far.
        // The server lists only this version's entries, so nothing local is deleted for being
        // absent.
        val result = annotationApi.postAnnotations(
            body = requestJson,
            supportedPlacedAnnotationTypes = emptyList()
        ).flatMapSuccess { response -> applyRemoteState(response, keepLocal = true) }

        // On failure the state store is updated through FetchVersionAnnotationsStep; on success it
        // is left untouched.
        if (result is Error) {
            annotationStateStore.updateData { FetchVersionAnnotationsStep()(it) }
        }

        return result
    }

    /**
     * The default soft deletion applies: a sent annotation is marked Deleted along with its places
     * and attachments, while a New one is removed.
     */
    override suspend fun deletePlacedAnnotation(placedAnnotation: PlacedAnnotation) {
        val entity = AnnotationEntity.fromDomain(placedAnnotation)
        deleteAnnotationEntity(entity)
    }

    override fun observePageMetas(
        documentId: Long,
        page: Int
    ): Flow<List<PlacedAnnotation>> {
        return RegularPageAnnotationsFlow(
            annotationsDao.getRegularAnnotationsFromPage(
                documentId,
                page
            )
        )
    }

    /**
     * Web links need no file; the uri is kept in the attachment row.
     */
    override suspend fun addWeblinkAttachment(
        annotationUuid: String,
        uri: Uri
    ): Annotation2.LinkAnnotation {
        val uuid = UuidGenerator.generateUuid()
        val newImage = Annotation2.LinkAnnotation(
            uuid = uuid,
            annotationUuid = annotationUuid,
            uri = uri
        )
        val newImageAttachment = AnnotationAttachmentEntity.fromDomain(newImage)
        annotationsDao.insertAttachments(arrayOf(newImageAttachment))
        return newImage
    }

    /**
     * The audio is copied to the attachment file before the row is stored; unlike PDFs, no size
     * limit applies.
     */
    override suspend fun addAudioAttachment(
        annotationUuid: String,
        uri: Uri
    ): Annotation2.AudioAnnotation {
        val uuid = UuidGenerator.generateUuid()
        val newAttachment = Annotation2.AudioAnnotation(
            uuid = uuid,
            annotationUuid = annotationUuid
        )
        copyAttachmentToFile(newAttachment, uri)
        val newAttachmentEntity =
            AnnotationAttachmentEntity.fromDomain(newAttachment)
        annotationsDao.insertAttachments(arrayOf(newAttachmentEntity))
        return newAttachment
    }

    override val importInProgress: Flow<Boolean> = isSyncingFlow

    /**
     * The chosen folder uuid becomes the target that buildDocumentMeta uses for later annotations
     * whose type is not Loading or Failed.
     */
    override suspend fun closeDocument(folder: AnnotationFolder) {
        updateUserId(folder.uuid)
    }

    /**
     * A successful subscription updates the sync state through FolderCounterIncrement; the folder
     * itself is not fetched here.
     */
    override suspend fun openDocument(uuid: String): Result<Unit> {
        val result = annotationApi.subscribeForAnnotationsFolder(
            folderUuid = uuid
        )

        if (result is Success) {
            annotationStateStore.updateData { FolderCounterIncrement()(it) }
        }

        return result.toUnitResult()
    }




    /**
     * Creates and stores a New annotation with one place covering the given page and word range.
     * The folder is looked up by the chosen uuid, and a missing folder throws
     * IllegalStateException before anything is inserted. The annotation and its place share one
     * timestamp but get separate uuids, and insertAnnotationWithPlace writes both together with
     * the folder link.
     */
    override suspend fun buildDocumentMeta(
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
            folderUuidFlow.first()
        }
        val annotationUuid = UuidGenerator.generateUuid()
        val createdAt = truncatedNowMillis()
        val annotation2Entity = AnnotationPlace2(
            UuidGenerator.generateUuid(),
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

        val folder =
            annotationsDao.getFolderByUuid(title).first()?.toDomain()
                ?: error("Can't find annotation folder with the following uuid: ${title}")
        val domainAnnotation = PlacedAnnotation(
            uuid = annotationUuid,
            folders = listOf(folder),
            type = type,
            place = annotation2Entity,
            updateTimestamp = createdAt,
            syncState = SyncState.New
        )
        val annotationEntity = AnnotationEntity.fromDomain(domainAnnotation)
        val annotationPlaceEntity = AnnotationPlaceEntity.fromDomain(annotation2Entity)
        annotationsDao.insertAnnotationWithPlace(annotationEntity, annotationPlaceEntity, title)
        // Listeners run after the insert, one after another in this coroutine; a listener that
        // throws stops the remaining ones and the method.
        listeners.forEach {
            it.onImportFinished()
        }
        return domainAnnotation
    }

    /**
     * The annotation is written with a fresh timestamp and a modified state, together with the
     * given labels as its folder relations.
     */
    override suspend fun attachTags(annotation: PlacedAnnotation, labels: List<String>) {
        val annotationEntity = AnnotationEntity.fromDomain(annotation)
        annotationsDao.insertAnnotationAndItsFolderRelations(
            annotationEntity.copy(
                updateTimestamp = truncatedNowMillis(),
                syncState = annotationEntity.syncState.markModified()
            ),
            labels
        )
    }

    /**
     * The last e-mail the annotations were exported to, offered again as the export name.
     */
    override fun observeSearchQuery(): Flow<String?> = deviceIdFlow
}
