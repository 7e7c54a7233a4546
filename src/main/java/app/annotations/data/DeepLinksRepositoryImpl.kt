/*
 * Turns deep-link URIs into LinkEvent values and publishes the latest one on a StateFlow that the
 * UI observes. processLink can first run a library sync when warnings are requested, and then
 * tries three parsers in a fixed order: a version link in the fragment, a document link in the
 * documentID query, and an annotation folder link in the agsu query. The first parser to return a
 * non-null event wins, and that event replaces the shared linkResult. clearPendingLink resets the
 * shared value to null once a consumer has handled it.
 */
package app.annotations.data

import android.net.Uri
import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotation.LinkEvent
import app.annotations.domain.AccountRepository
import app.annotations.domain.DeepLinkHandler
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.api.ApplicationError.LibraryError
import app.sync.SyncLibraryUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import result2.Result

class DeepLinksRepositoryImpl(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    private val accountRepository: AccountRepository,
    private val annotationRepository: DocumentStore,
    private val syncLibraryUseCase: SyncLibraryUseCase
) : DeepLinkHandler {

    /**
     * Returns the error that keeps the given version from being opened,
     * or null if there is none.
     */
    private fun accessStatusFor(
        version: DocumentVersion,
        isConcurrentOnly: Boolean = false
    ): LibraryError? {
        // Not-loaded and failed downloads explain the missing copy by how the user may hold it;
        // TrialNotDownloaded takes precedence over LatestVersionNotDownloaded, which takes precedence over
        // VersionNotDownloaded.
        return when (version.loadingStatus) {
            ExtendedLoadingStatus.None, is ExtendedLoadingStatus.Error -> {
                when {
                    version.trialOnly -> LibraryError.TrialNotDownloaded
                    isConcurrentOnly -> LibraryError.LatestVersionNotDownloaded
                    else -> LibraryError.VersionNotDownloaded
                }
            }

            // Any queued, paused or in-progress download reports VersionLoading, whatever the
            // trial flag says. Every other status gives null, so the version counts as openable.
            ExtendedLoadingStatus.InProgress, is ExtendedLoadingStatus.Paused,
            is ExtendedLoadingStatus.Queued -> LibraryError.VersionLoading

            else -> null
        }
    }

    /**
     * Holds the only pending link event, and null means none is pending. Only processLink and
     * clearPendingLink write to it. Because it is a StateFlow, collectors see just the latest
     * value, and assigning a value equal to the current one emits nothing.
     */
    private val linkResult = MutableStateFlow<LinkEvent?>(null)

    private suspend fun processVersionLink(uri: Uri): LinkEvent? {
        // A fragment that does not start with "doc/" yields null, so processLink moves on to the
        // document-link parser. For example, "doc/42/3" splits into ["doc","42","3"], which gives
        // version 42 and page 3. "doc/abc" gives a null versionId and so DeepLinkNotSupported.
        return if (uri.fragment.orEmpty().startsWith("doc/")) {
            val pathParts = uri.fragment.orEmpty().split("/")
            val versionId = pathParts.getOrNull(1)?.toLongOrNull()
            val pageNumber = pathParts.getOrNull(2)?.toIntOrNull()

            if (versionId == null) {
                LinkEvent.DocumentEvent(uri, null, null, null, LibraryError.DeepLinkNotSupported)
            } else {
                val docInfo = documentsRepository.loadDocumentInfo(versionId)
                if (docInfo == null) {
                    LinkEvent.DocumentEvent(uri, null, versionId, null, LibraryError.VersionNotFound)
                } else {
                    val documentId = docInfo.documentId
                    val version = docInfo.versionData
                    // Read rights are checked before the download state, so NoReadRights wins over
                    // any loading error.
                    val error = when {
                        !version.accessible -> LibraryError.NoReadRights
                        else -> accessStatusFor(version)
                    }

                    // An access error still carries the requested page. An openable version whose
                    // link has a missing or non-numeric page ends as PageNotExist.
                    if (error != null) {
                        LinkEvent.DocumentEvent(uri, documentId, versionId, pageNumber, error)
                    } else if (pageNumber == null) {
                        LinkEvent.DocumentEvent(uri, documentId, versionId, null, LibraryError.PageNotExist)
                    } else {
                        // Page number validation
                        val status = documentFilesRepository.getPageStatus(documentId, versionId)
                        val pages = status?.pagesInfo
                        // Page numbers in links are 1-based; 0, negatives and anything past the
                        // last page all end as PageNotExist, as does missing page status.
                        if (pages == null || pageNumber !in 1..pages.size) {
                            LinkEvent.DocumentEvent(uri, documentId, versionId, pageNumber, LibraryError.PageNotExist)
                        } else {
                            // For trial documents the link's page is a position in the page list
                            // from getPageStatus. That page's id is then looked up in
                            // docInfo.pages, and its 1-based index there becomes the page to open.
                            // Example: link page 3, pages[2].id is 17, and id 17 sits at index 0
                            // of docInfo.pages, so the result is page 1.
                            val expectedPage = if (docInfo.trial) {
                                val pageToFind = pages[pageNumber - 1].id
                                val index = docInfo.pages.indexOfFirst { it.id == pageToFind}
                                // This return leaves processVersionLink directly with
                                // TrialPageMissing and no page number.
                                if (index < 0) return LinkEvent.DocumentEvent(uri, documentId, versionId, null, LibraryError.TrialPageMissing)
                                index + 1
                            } else {
                                pageNumber
                            }
                            LinkEvent.DocumentEvent(uri, documentId, versionId, expectedPage, null)
                        }
                    }
                }
            }
        } else null
    }

    private suspend fun processDocumentLink(uri: Uri): LinkEvent? {
        // If the documentID query is absent or not a Long, the function returns null and the
        // folder parser runs next.
        val documentId = uri.getQueryParameter("documentID")?.toLongOrNull()
        return documentId?.let {
            // first() suspends until the observed document emits once and then uses that snapshot.
            val document = documentsRepository.observePage(documentId).first()
            if (document == null || document.versions.isEmpty()) {
                LinkEvent.DocumentEvent(uri, documentId, null, null, LibraryError.VersionNotFound)
            } else {
                // Versions are ordered by id, highest first, and the first accessible one is
                // taken. With ids 5 (inaccessible), 4 and 3, version 4 is chosen.
                val version = document.versions.sortedWith(DescendingTimestampComparator())
                    .firstOrNull { it.accessible }

                if (version == null) {
                    LinkEvent.DocumentEvent(uri, documentId, null, null, LibraryError.NoReadRights)
                } else {
                    // A document link names no specific version, so a missing version here is
                    // reported as LatestVersionNotDownloaded rather than VersionNotDownloaded unless it is trial-only.
                    val error = accessStatusFor(version, isConcurrentOnly = true)
                    // The chosen version id is reported even when error is non-null.
                    LinkEvent.DocumentEvent(uri, documentId, version.id, null, error)
                }
            }
        }
    }

    private suspend fun processAnnotationsFolderLink(uri: Uri): LinkEvent? {
        // If the agsu query is absent, the result is null, and processLink then reports
        // DeepLinkNotSupported.
        val folderId = uri.getQueryParameter("agsu")

        return if (folderId != null) {
            // When sync is disabled, the labels are never requested and the link asks for login
            // instead.
            if (!accountRepository.observeSyncEnabled().first()) {
                LinkEvent.AnnotationFolderEvent(
                    uri,
                    folderId,
                    null,
                    LibraryError.SubscribeGroupLoginRequired
                )
            } else {
                // On success the folder's labels are passed on. On failure the cause is wrapped in
                // AnnotationsFolderSubscriptionError.
                when (val labels = annotationRepository.getDocumentLabels(folderId)) {
                    is Result.Success -> {
                        LinkEvent.AnnotationFolderEvent(
                            uri,
                            folderId,
                            labels.value,
                            null
                        )
                    }

                    is Result.Error -> {
                        LinkEvent.AnnotationFolderEvent(
                            uri,
                            folderId,
                            null,
                            LibraryError.AnnotationsFolderSubscriptionError(labels.error)
                        )
                    }

                    else -> {
                        // A result that is neither Success nor Error yields null, which
                        // processLink turns into DeepLinkNotSupported.
                        null
                    }
                }
            }
        } else null
    }

    /**
     * Lets a consumer mark the pending event as handled, so observers then see null.
     */
    override fun clearPendingLink() {
        linkResult.value = null
    }

    override suspend fun processLink(uri: Uri, withWarns: Boolean) {
        if (withWarns) {
            // The sync use case runs only when warnings are requested. A non-null readerError is
            // published as LibrarySyncError, and parsing stops there.
            val syncError = syncLibraryUseCase().readerError
            if (syncError != null) {
                linkResult.value = LinkEvent.DocumentEvent(uri, null, null, null, LibraryError.LibrarySyncError(syncError))
                return
            }
        }

        // A URI with no path, fragment or query leaves the previous result in place instead of
        // reporting DeepLinkNotSupported.
        if (uri.pathSegments.isEmpty() && uri.fragment == null && uri.query == null) {
            return
        }

        // The order of the parsers matters. A URI that has both a "doc/" fragment and a documentID
        // query is treated as a version link.
        val newLinkResult = processVersionLink(uri)
        if (newLinkResult != null) {
            linkResult.value = newLinkResult
            return
        }

        val newLinkResult2 = processDocumentLink(uri)
        if (newLinkResult2 != null) {
            linkResult.value = newLinkResult2
            return
        }

        val newLinkResult3 = processAnnotationsFolderLink(uri)
        // A URI none of the handlers recognise is published as DeepLinkNotSupported.
        linkResult.value = newLinkResult3 ?: LinkEvent.DocumentEvent(uri, null, null, null, LibraryError.DeepLinkNotSupported)
    }

    override fun observeLinkResult(): StateFlow<LinkEvent?> = linkResult
}

/**
 * Sorts versions by id in descending order, since compareValues gets its arguments swapped. For
 * example, ids 3 and 7 sort as 7 and then 3.
 */
private class DescendingTimestampComparator : Comparator<DocumentVersion> {
    override fun compare(a: DocumentVersion, b: DocumentVersion): Int {
        return compareValues(b.id, a.id) // Highest version id first
    }
}
