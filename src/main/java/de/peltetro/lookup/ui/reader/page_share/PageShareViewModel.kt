/*
 * Builds the state for a page-sharing screen. On creation it loads the document title, works out
 * the page number shown to the reader and requests a sharing link for that page. Five private
 * flows are merged into one uiState for the screen to observe. The QR bitmap is only produced when
 * a caller passes text to encodeQrBitmap.
 */
package de.peltetro.lookup.ui.reader.page_share

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.DownloadRepository
import app.annotations.domain.DocumentsRepository
import app.api.ApplicationError
import de.peltetro.lookup.ui.util.QrCodeGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.util.findPositionInList
import result2.Result

class PageShareViewModel(
    private val documentsRepository: DocumentsRepository,
    private val documentsFilesRepository: DownloadRepository,
    state: SavedStateHandle,
) : ViewModel() {
    /**
     * All three arguments must be in the saved state, because checkNotNull throws during
     * construction if any is missing.
     */
    private val documentId: Long = checkNotNull(state["document_id"])
    private val versionId: Long = checkNotNull(state["version_id"])
    private val currentPage: Int = checkNotNull(state["currentPage"])

    private val pageInfo = MutableStateFlow<PageInfo?>(null)
    private val shareRequestRunning = MutableStateFlow(false)
    private val error = MutableStateFlow<ApplicationError?>(null)
    private val sharingLink = MutableStateFlow<String?>(null)
    private val sharingLinkQrBitmap = MutableStateFlow<Bitmap?>(null)

    /**
     * Started eagerly, so it is collected without subscribers; null is only the value before
     * combine's first emission.
     */
    val uiState = combine(
        pageInfo,
        shareRequestRunning,
        error,
        sharingLink,
        sharingLinkQrBitmap,
    ) { pageInfo, shareRequestRunning, error, sharingLink, sharingLinkQrBitmap ->
        PageSharingState(
            pageInfo = pageInfo,
            isShareRequestRunning = shareRequestRunning,
            sharingLink = sharingLink,
            sharingLinkQrBitmap = sharingLinkQrBitmap,
            error = error,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null,
    )

    init {
        viewModelScope.launch {
            // If either lookup returns null, the coroutine ends quietly: pageInfo stays null, no
            // link is requested and no error is set.
            val doc = documentsRepository.loadDocumentInfo(versionId) ?: return@launch
            val pageStatus = documentsFilesRepository.getPageStatus(documentId, versionId) ?: return@launch
            // The list position is shifted by one, so a position of 4 is shown and requested as
            // page 5.
            val displayedPageNumber = doc.findPositionInList(currentPage, pageStatus.pagesInfo) + 1
            pageInfo.value = PageInfo(
                publicationTitle = doc.title,
                displayedPageNumber = displayedPageNumber,
            )

            requestPageSharingUrl(displayedPageNumber)
        }
    }

    private fun requestPageSharingUrl(page: Int) {
        viewModelScope.launch {
            shareRequestRunning.value = true
            // Success stores the returned value as the link and Error stores the error; the
            // running flag is cleared after either.
            val result = documentsRepository.getPageText(versionId, page)
            if (result is Result.Success) {
                sharingLink.value = result.value

            }
            if (result is Result.Error) {
                error.value = result.error
            }
            shareRequestRunning.value = false
        }
    }

    fun clearError() {
        error.value = null
    }

    /**
     * Each call launches its own coroutine on Dispatchers.Default, so with overlapping calls the
     * last to finish sets the bitmap. Null text clears any earlier bitmap.
     */
    fun encodeQrBitmap(text: String?, width: Int, height: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            if (text == null) {
                sharingLinkQrBitmap.value = null
                return@launch
            }
            sharingLinkQrBitmap.value = QrCodeGenerator.encode(text, width, height)
        }
    }

    data class PageInfo(
        val publicationTitle: String,
        val displayedPageNumber: Int,
    )

    data class PageSharingState(
        val pageInfo: PageInfo?,
        val isShareRequestRunning: Boolean,
        val sharingLink: String?,
        val sharingLinkQrBitmap: Bitmap?,
        val error: ApplicationError?,
    )
}
