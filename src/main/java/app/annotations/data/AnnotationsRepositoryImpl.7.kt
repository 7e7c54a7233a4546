package app.annotations.data

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import app.annotation.Annotation2
import app.annotation.AnnotationFolder
import app.annotation.AnnotationWithAttachments
import app.annotation.ReaderState
import app.annotation.ExtendedLoadingStatus
import app.annotation.markModified
import app.annotations.domain.AccountKey
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentStore.CompletionCallback
import app.annotations.domain.DownloadRepository
import app.api.ApplicationError
import api.auth.AnnotationApi
import annotations.converters.StoragePaths
import app.annotations.converters.compressImage
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import app.settings.isSyncing
import app.settings.selectedAnnotationFolderUuid
import app.util.UuidProvider
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationFolderEntity
import annotation.request.AnnotationTransferRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import result2.Result
import result2.toError
import result2.toSuccess
import result2.toUnitResult

// Excerpt: part of AnnotationsRepositoryImpl, the DocumentStore implementation that
// keeps annotation folders, attachments and annotations in sync and exposes them as flows.
// Members from other parts that this part uses:
//   private fun copyAttachmentToFile(attachment: Annotation2, uri: Uri): File
//   private suspend fun pushFolderEntity(entity: AnnotationFolderEntity, afterPush: Boolean) (afterPush has a default)
//   suspend fun exportDocument(annotationUuid: String, text: String): Annotation2.TextAnnotation
//   suspend fun buildDocumentMeta(pageStart: Long, pageEnd: Int, pageNumber: Int, pageOffset: Int, index: Int, state: ReaderState, uuid: String?): PlacedAnnotation
class AnnotationsRepositoryImpl(
    private val dao: AnnotationsDao,
    private val versionsDao: VersionsDao,
    private val pagesDao: PagesDao,
    private val settingsStore: DataStore<UserPreferences>,
    private val annotationStateStore: DataStore<AnnotationsSyncState>,
    private val annotationApi: AnnotationApi,
    private val preferences: DownloadRepository,
    private val accountRepository: AccountRepository,
    private val context: Context
) : DocumentStore {
    private val lockApi = Mutex()

    override fun observeDocuments(): Flow<List<AnnotationFolder>> =
        dao.getDisplayedAnnotationFolders()
            .map { folders -> folders.map { it.toDomain() } }


    override fun observePageRange(
        documentId: Long,
        pageIndex: Int
    ): Flow<List<AnnotationWithAttachments>> = dao.getBookmarkAnnotationFromPage(
        documentId = documentId,
        pageIndex = pageIndex
    ).map { annotations -> annotations.map { it.toDomain() } }

    override suspend fun updateDocument(folder: AnnotationFolder) {
        // Throws IllegalArgumentException for the personal folder instead of returning an error
        // result.
        require(!folder.isPersonal()) { "Editing of the personal annotations folder is not allowed." }
        // The sync state is marked modified so the change is treated as local and pending sync.
        // The rest of the folder is stored as given.
        val delta = folder.copy(
            syncState = folder.syncState.markModified()
        )
        dao.updateFolders(
            AnnotationFolderEntity.fromDomain(delta)
        )
    }

    override suspend fun addImageAttachment(
        annotationUuid: String,
        uri: Uri
    ): Annotation2.ImageAnnotation {
        val attachment = Annotation2.ImageAnnotation(
            uuid = UuidProvider.uuid(),
            annotationUuid = annotationUuid
        )
        // Compression reads the source uri and writes the attachment file on the IO dispatcher.
        // The entity is stored only after the file has been written.
        withContext(Dispatchers.IO) {
            StoragePaths.getAttachmentFile(context, attachment)
                .also { file ->
                    context.compressImage(
                        src = uri,
                        dst = file
                    )
                }
        }
        dao.updateAttachments(
            AnnotationAttachmentEntity.fromDomain(attachment)
        )
        return attachment
    }

    override fun observeChapters(documentId: Long): Flow<List<AnnotationWithAttachments>> =
        dao.getRegularAnnotationsWithAttachments(
            documentId = documentId
        ).map { annotations -> annotations.map { it.toDomain() } }

    override fun observeAnnotations(
        documentId: Long,
        pageIndex: Int
    ): Flow<List<Annotation2>> = dao.getAllGraphicAnnotationForPage(
        documentId = documentId,
        pageIndex = pageIndex
    ).map { attachments -> attachments.map { it.toDomain() } }

    override suspend fun deleteDocumentFile(title: String) {
        // A new folder is inserted with a fresh uuid and the given title, and it has no relation
        // to any existing file.
        val folder = AnnotationFolder(UuidProvider.uuid(), title, true, false, null)
        dao.insertFolders(AnnotationFolderEntity.fromDomain(folder))
    }

    override fun registerCompletionCallback(
        handler: CompletionCallback
    ) {
        // Callbacks are only ever added, never removed or de-duplicated, and the list is not
        // synchronized.
        listeners.add(handler)
    }

    override suspend fun unsubscribeFromAnnotationsFolder(folder: AnnotationFolder): Result<Unit> {
        // The local folder entity is pushed only when the server call succeeds. On failure the
        // local state stays as it was and the error is returned.
        val result = annotationApi.unsubscribe(folder.uuid)
        if (result is Result.Success) {
            pushFolderEntity(AnnotationFolderEntity.fromDomain(folder))
        }
        return result.toUnitResult()
    }

    override suspend fun addBookmarkAnnotation(
        documentId: Long,
        pageIndex: Int,
        annotationUuid: String,
        text: String?
    ): AnnotationWithAttachments {
        // The start and end page are both pageIndex, the offset and index are 0, and the state
        // starts as ReaderState.Loading.
        val chapter = buildDocumentMeta(
            documentId,
            pageIndex,
            pageIndex,
            0,
            0,
            ReaderState.Loading,
            annotationUuid
        )

        // A null or blank text creates no text attachment, so the bookmark is returned with an
        // empty list.
        val bookmark = text.takeIf { !it.isNullOrBlank() }
            ?.let { exportDocument(chapter.uuid, text = it) }?.let { listOf(it) }
            ?: emptyList()

        return AnnotationWithAttachments(chapter, bookmark)
    }

    override suspend fun addPDFAttachment(
        annotationUuid: String,
        title: String,
        uri: Uri
    ): Result<Annotation2.TitleAnnotation> {
        val annotation = Annotation2.TitleAnnotation(
            uuid = UuidProvider.uuid(),
            annotationUuid = annotationUuid,
            title = title
        )
        val file = copyAttachmentToFile(
            attachment = annotation,
            uri = uri
        )
        // Files larger than 50 MiB are rejected.
        if (file.length() > 52_428_800L) {
            file.delete()
            return ApplicationError.PdfAttachmentTooLargeError.toError()
        } else {
            // The attachment row is written only after the size check passes, so the database
            // never points at a deleted file.
            dao.updateAttachments(AnnotationAttachmentEntity.fromDomain(annotation))
        }
        return annotation.toSuccess()
    }

    /**
     * Transfers annotations to [documentId] from the newest loaded version older than it.
     *
     * @return success without a request when no such version exists, otherwise the server result.
     */
    suspend fun transferAnnotations(documentId: Long): Result<Unit> {
        // No older version id means nothing to transfer, so this returns success without calling
        // the server.
        val sourceId = versionsDao.getLatestVersionId(documentId) ?: return Result.Success(Unit)
        val versions = versionsDao.getVersionsByDocumentId(sourceId).filter {
            it.DocumentPage == ExtendedLoadingStatus.Loaded
        }
        // Only loaded versions strictly older than documentId qualify; the newest of them is the
        // source. For example, with loaded versions 3, 5 and 9 and documentId 7, the source is 5.
        // A negative id also yields success with no request.
        val sourceDocumentId = versions.filter {
            it.versionId < documentId
        }.maxByOrNull { smartcard ->
            smartcard.versionId
        }?.versionId?.takeIf { it >= 0 } ?: return Result.Success(Unit)

        return annotationApi.transferAnnotations(
            body = AnnotationTransferRequestBody(
                sourceDocumentId = sourceDocumentId,
                documentIds = listOf(documentId)
            )
        ).toUnitResult()
    }

    override suspend fun requestAnnotationFolderSharingData(
        folder: AnnotationFolder
    ): Result<String> {
        val response = annotationApi.shareContentRaw(folder.uuid)
        // On success, shareId is stored as the folder's displayName, but only when it differs,
        // which avoids a needless database write. The returned value is shareContentRaw, not
        // shareId.
        if (response is Result.Success) {
            val displayName = response.value.shareId
            if (displayName != folder.displayName) {
                dao.updateFolders(
                    AnnotationFolderEntity.fromDomain(folder.copy(displayName = displayName))
                )
            }
        }
        // An error keeps the server's error and drops the value type, so callers see
        // Result<String>.
        return when (response) {
            is Result.Success -> Result.Success(response.value.shareContentRaw)
            is Result.Error -> Result.Error(response.error)
        }
    }

    /**
     * These properties are declared after the methods but are still initialized at construction,
     * in declaration order.
     */
    private val listeners = mutableListOf<CompletionCallback>()
    private val folderUuidFlow = settingsStore.data.selectedAnnotationFolderUuid()
    private val isSyncingFlow = annotationStateStore.data.isSyncing()


    /**
     * Both callbacks are empty, so account events cause no action here.
     */
    private val accountListener = object : AccountRepository.AccountListener {
        override fun onAuthenticated(
            accountKey: String
        ) {
        }

        override fun onAnnotationsChanged(
            localAccount: AccountKey
        ) {
        }
    }
}
