package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import annotation.AnnotationPlaceDTO
import annotation.entity.AnnotationPlaceEntity
import api.auth.AnnotationApi
import app.annotation.PageText
import app.annotation.PageWord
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
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json

class AnnotationsRepositoryImpl(
    private val annotationsDao: AnnotationsDao,
    private val versionsDao: VersionsDao,
    private val pagesDao: PagesDao,
    private val userPreferencesStore: DataStore<UserPreferences>,
    private val annotationStateStore: DataStore<AnnotationsSyncState>,
    private val annotationApi: AnnotationApi,
    private val documentFilesRepository: DownloadRepository,
    private val accountRepository: AccountRepository,
    private val context: Context,
    private val json: Json
) : DocumentStore {

    private val annotationDaoBuilder
            : DownloadRepository.DownloadCallback =
        DocumentOperationsHandler(this)
    private val accountListener: AccountRepository.AccountListener =
        LogoutCompletionHandler(this)

    /**
     * The listeners are registered with this instance from the init block and are never removed in
     * this class.
     */
    init {
        documentFilesRepository.addProgressListener(annotationDaoBuilder)
        accountRepository.addListener(accountListener)
    }

    private val folderUuidFlow: Flow<String> =
        FirstSettingStringFlow(userPreferencesStore.data)

    private val folderNameFlow: Flow<String> =
        SecondSettingStringFlow(userPreferencesStore.data)

    private val deviceIdFlow: Flow<String> =
        ThirdSettingStringFlow(userPreferencesStore.data)

    private val isSyncingFlow: Flow<Boolean> = combine(
        annotationsDao.getNonSyncedAnnotationFoldersCount(),
        annotationsDao.getNonSyncedAnnotationsCount(),
        annotationsDao.getNonSyncedAnnotationPlacesCount(),
        annotationsDao.getNonSyncedAnnotationAttachmentsCount(),
        annotationStateStore.data,
        SyncRequiredCheck()
    )

    private suspend fun updateUserId(userId: String) {
        userPreferencesStore.updateData(DefaultFolderUuidSetter(userId))
    }

    private suspend fun updateUserName(userName: String) {
        userPreferencesStore.updateData(ExportEmailSetter(userName))
    }

    private suspend fun updateUserToken(userToken: String) {
        userPreferencesStore.updateData(FolderSharingNameSetter(userToken))
    }

    private val mutex = Mutex()
    private val listeners: MutableList<DocumentStore.CompletionCallback> =
        mutableListOf()

    private suspend fun buildAnnotationPlacesWithAnnotatedText(
        placeDtos: List<AnnotationPlaceDTO>,
        existingPlaces: List<AnnotationPlaceEntity>,
        versionsDao: VersionsDao,
        pagesDao: PagesDao,
        documentFilesRepository: DownloadRepository
    ): List<AnnotationPlaceEntity> {
        // If existingPlaces holds duplicate uuids, associateBy keeps the last one.
        val existingByUuid = existingPlaces.associateBy { it.uuid }
        val pageTextCache = mutableMapOf<Long, PageText>()

        // The result may be shorter than placeDtos, because unresolvable annotations are skipped,
        // and every returned entity is marked UpToDate.
        return placeDtos.mapNotNull { dto ->
            val existing = existingByUuid[dto.uuid]
            // The stored text is reused only when the annotated range is unchanged
            val shouldRebuild = existing == null || existing.pageFromIndex != dto.startPage ||
                    existing.pageToIndex != dto.endPage ||
                    existing.wordStartIndex != dto.startWord ||
                    existing.wordEndIndex != dto.endWord

            val annotatedText = if (shouldRebuild) {
                // A DTO whose version has no latest version row is dropped from the result
                // entirely instead of failing the whole batch.
                val lastVersionId = versionsDao.getLatestVersionId(dto.versionId)
                    ?: return@mapNotNull null
                val words = mutableListOf<PageWord>()

                // Walks every page of the range inclusively; a one-page annotation has startPage
                // == endPage and runs once, and if startPage > endPage the loop runs zero times,
                // giving an empty word list.
                for (pageNumber in dto.startPage..dto.endPage) {
                    // Any missing page in the range drops the whole annotation, so a partially
                    // resolvable range never yields truncated text.
                    val pageId = pagesDao.getPageIdByNumber(dto.versionId, pageNumber)
                        ?: return@mapNotNull null
                    // Pages are loaded once per call and keyed by page id, so several annotations
                    // on the same page share one load.
                    val pageText = pageTextCache.getOrPut(pageId) {
                        documentFilesRepository.loadPageData(
                            documentId = lastVersionId,
                            versionId = dto.versionId,
                            pageId = pageId,
                            isInAppViewer = true
                        )
                    }

                    // Only the first page starts at the DTO's start word and only the last page
                    // stops at its end word; middle pages contribute all words. For pages 3..5
                    // with startWord 7 and endWord 2, page 3 takes words 7..last, page 4 all, page
                    // 5 words 0..2.
                    val startWord = if (pageNumber == dto.startPage) dto.startWord else 0
                    val endWord =
                        if (pageNumber == dto.endPage) dto.endWord else pageText.words.lastIndex
                    // Indices are clamped to the page's word list, so an out-of-range start or end
                    // word yields a shorter slice or none rather than an exception; an empty page
                    // adds nothing.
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

            AnnotationPlaceEntity.fromDto(
                dto = dto,
                syncState = SyncState.UpToDate,
                annotatedText = annotatedText
            )
        }.toList()
    }
}
