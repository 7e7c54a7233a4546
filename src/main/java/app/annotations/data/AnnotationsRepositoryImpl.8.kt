package app.annotations.data

import androidx.datastore.core.DataStore
import api.auth.AnnotationApi
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationFolderEntity
import annotation.entity.AnnotationPlaceEntity
import annotation.request.AnnotationsExportRequestBody
import annotation.request.FolderShareRequest
import app.annotation.AnnotationAttachment.TextAnnotation
import app.annotation.AnnotationFolder
import app.annotation.AnnotationPlace
import app.annotation.PlacedAnnotation
import app.annotation.SyncState
import app.annotation.markModified
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import app.util.UuidGenerator
import auth2.RequestTag
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import result2.Result
import result2.onSuccess
import result2.toUnitResult

internal class AnnotationsRepositoryImpl(
    private val api: AnnotationsDao,
    private val dao: VersionsDao,
    private val settings: PagesDao,
    private val accountRepository: AccountRepository,
    private val annotationApi: AnnotationApi,
    private val settingsStore: DataStore<UserPreferences>,
    private val annotationStateStore: DataStore<AnnotationsSyncState>,
    private val preferences: DownloadRepository
) : DocumentStore {

    /**
     * Sign-in stores the user name and token; sign-out detaches this listener, so later sign-ins
     * are not observed by this instance.
     */
    init {
        accountRepository.addListener(object : AccountRepository.AccountListener {
            override suspend fun onUserSignIn(userName: String, userToken: String) {
                updateUserName(userName)
                updateUserToken(userToken)
            }

            override suspend fun onUserSignOut(userName: String, userToken: String?) {
                accountRepository.removeListener(this)
            }
        })
    }

    /**
     * Empty UUIDs are dropped and repeats collapsed, so collectors see only real changes of the
     * selected folder.
     */
    private val folderUuidFlow = settings.data.map {
        it.selectedFolderUuid
    }.filterNot {
        it.isEmpty()
    }.distinctUntilChanged()

    /**
     * Same filtering as folderUuidFlow, applied to the selected folder name.
     */
    private val folderNameFlow: Flow<String> = settings.data.map {
        it.selectedFolderName
    }.filterNot {
        it.isEmpty()
    }.distinctUntilChanged()

    override suspend fun stopAnnotationFolderSharing(folder: AnnotationFolder): Result<Unit> =
        annotationApi.unsubscribeFolder(folder.uuid).onSuccess {
            api.updateFolders(
                AnnotationFolderEntity.from(folder.copy(isShared = false, shareName = null))
            )
        }.toUnitResult()

    override suspend fun exportVersionAnnotations(
        versionId: Long,
        email: String,
        localization: String
    ) : Result<Unit> {
        // The export email is saved as the user name before the request is sent.
        updateUserName(email)
        return annotationApi.exportAnnotations(
            body = AnnotationsExportRequestBody(email, localization),
            tag = RequestTag.VersionToken(versionId)
        ).toUnitResult()
    }

    override suspend fun addTextAttachment(
        annotationUuid: String,
        text: String
    ) = TextAnnotation(
        uuid = UuidGenerator.newUuid(),
        annotationUuid = annotationUuid,
        text = text
    ).also {
        api.updateAttachments(arrayOf(AnnotationAttachmentEntity.from(it)))
    }

    /**
     * Emits the selected folder name, never an empty one.
     */
    override fun observeCurrentDocumentId() = folderNameFlow

    override fun observeDocumentMeta(
        pageId: Long,
        uuid: String
    ) = PlacedAnnotationFlow(api.getAnnotationByPageAndUuid(pageId, uuid))

    /**
     * The timestamp and sync state are updated together so the stored annotation is picked up as
     * modified.
     */
    override suspend fun updateAttachment(
        placed: PlacedAnnotation
    ) = placed.copy(
        updateTimestamp = truncatedNowMillis(),
        syncState = placed.syncState.markModified()
    ).let {
        api.insertAnnotations(AnnotationEntity.from(it))
    }

    /**
     * The success value is reduced to a (subscriptionName, subscriptionId) pair; errors are passed
     * on unchanged.
     */
    override suspend fun requestAnnotationFolderSubscriptionData(name: String) =
        when (val result = annotationApi.getFolderSubscriptionData(name)) {
            is Result.Success -> Result.Success(
                    result.value.run { subscriptionName to subscriptionId }
                )
            is Result.Error -> Result.Error(result.error)
        }

    override fun observeAnnotationsOf(annotationUuid: String) = AnnotationAttachmentsFlow(
        api.getDisplayedAnnotationAttachments(annotationUuid)
    )

    override suspend fun shareAnnotationsFolder(
        folder: AnnotationFolder,
        shareName: String
    ) : Result<String> {
        updateUserToken(shareName)
        // A folder that is not on the server yet is synced before it is shared.
        if (folder.syncState == SyncState.New) {
            // If the sync fails, its error is returned and shareFolder is never called.
            when (val result = refreshDocuments()) {
                is Result.Error -> return Result.Error(result.error)
                is Result.Success -> Unit
            }
        }
        val shareResult = when (val result = annotationApi.shareFolder(folder.uuid, FolderShareRequest(shareName))) {
            is Result.Error -> return Result.Error(result.error)
            is Result.Success -> result.value
        }
        // The local folder is marked shared only after the server call succeeds, and it keeps the
        // share name the server returned rather than the requested one.
        api.updateFolders(
            AnnotationFolderEntity.from(
                folder.copy(
                    shareName = shareResult.shareName,
                    isShared = true
                )
            )
        )
        return Result.Success(shareResult.shareUrl)
    }

    /**
     * Works like updateAttachment, but for a place: the timestamp is refreshed and the sync state
     * marked modified before storing.
     */
    override suspend fun updateDisplayOptions(place: AnnotationPlace)  = place.copy(
        updateTimestamp = truncatedNowMillis(),
        syncState = place.syncState.markModified()
    ).let {
        api.insertAnnotationPlaces(AnnotationPlaceEntity.from(it))
    }

    override fun observeChapters(documentId: Long) = BookmarksFlow(
        api.getBookmarkAnnotationForVersion(documentId)
    )

    override suspend fun deleteAllPageGA(
        documentId: Long,
        pageNumber: Int
    ) {
        // Only the first value the flow emits is used, so this acts as a snapshot of the page's
        // graphic annotations at call time.
        val attachments = api.getAllGraphicAnnotationForPage(
            versionId = documentId,
            pageNumber = pageNumber
        ).first().flatMap {
            it.activeAttachments
        }
        attachments.forEach {
            // Each active attachment of every graphic annotation on the page is deleted one by
            // one; a page with no graphic annotations deletes nothing.
            deleteAttachment(it, false)
        }
    }
}
