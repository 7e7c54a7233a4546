/*
 * Links the page shown in the reader to its bookmark in the document store and turns that into a
 * BookmarkState and a dialog state for the UI. setPage feeds a flow that maps the page to a list
 * position and observes the bookmarks stored there. The actions launch in the view model's scope
 * and act on that same current page, so until setPage is called they either wait or skip.
 */
package app.reader2

import app.annotation.Annotation2
import app.annotation.AnnotationWithAttachments
import de.peltetro.lookup.ui.reader.DocumentLoadState
import de.peltetro.lookup.ui.reader.ReaderViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import reader.util.findPositionInList

class BookmarkController(private val viewModel: ReaderViewModel) {

    /**
     * Null until setPage is first called; the bookmark flow filters null out, so it emits nothing
     * before then.
     */
    private val page = MutableStateFlow<Int?>(null)

    private val currentPageBookmark: Flow<AnnotationWithAttachments?> =
        page.filterNotNull().flatMapLatest { page ->
            // -1 when no document is loaded yet
            val position = (viewModel.documentLoadState as? DocumentLoadState.DocumentLoaded)
                ?.let { it.version.findPositionInList(page, it.annotations) } ?: -1
            viewModel.documentStore.observePageBookmarks(viewModel.versionId, position).map {
                // Only the first bookmark stored at a position counts.
                it.firstOrNull()
            }
        }

    val bookmarkState = currentPageBookmark.map {
        if (page.value == null) {
            null
        } else {
            val attachment = it?.attachments?.firstOrNull()
            // Only the first attachment decides: no bookmark gives NO_BOOKMARK, no attachment or
            // an empty text gives EMPTY, a non-text attachment gives NO_BOOKMARK, and non-empty
            // text gives TEXT.
            when {
                it == null -> BookmarkState.NO_BOOKMARK
                attachment == null -> BookmarkState.EMPTY
                attachment !is Annotation2.TextAnnotation -> BookmarkState.NO_BOOKMARK
                attachment.text.isEmpty() -> BookmarkState.EMPTY
                else -> BookmarkState.TEXT
            }
        }
    }

    var dialogState: DialogState by mutableStateOf(DialogState.Closed)
        private set

    fun setPage(page: Int) {
        this.page.value = page
    }

    fun addBookmark(text: String) {
        viewModel.viewModelScope.launch {
            // Without a page or a loaded document the coroutine ends and nothing is created.
            val page = page.value ?: return@launch
            val loadState = viewModel.documentLoadState as? DocumentLoadState.DocumentLoaded
                ?: return@launch
            val position = loadState.version.findPositionInList(
                page,
                loadState.annotations
            )

            viewModel.documentStore.createPage(viewModel.versionId, position, "", text)

            // After creating, a logged-out user sees an alert, but only when the settings flag
            // allows it.
            if (!viewModel.userStore.observeLoggedIn().first()) {
                val appState = viewModel.appSettings.observeSettings().first()
                if (appState.showCreateAnnotationAlertForUnauthorizedUser) {
                    viewModel.showAnnotationCreationAlertForUnauthorizedUser()
                }
            }
        }
        // Runs at once on the caller, so the dialog closes before the coroutine has stored the
        // bookmark.
        dialogState = DialogState.Closed
    }

    fun deleteBookmark() {
        viewModel.viewModelScope.launch {
            // Takes one snapshot of the current page's bookmark; with none, nothing is deleted.
            currentPageBookmark.first()?.annotation?.let {
                viewModel.documentStore.deletePlacedAnnotation(it)
            }
        }
    }

    fun dismissDialog() {
        dialogState = DialogState.Closed
    }

    fun displayBookmarkTextDialog() {
        viewModel.viewModelScope.launch {
            val bookmark = currentPageBookmark.first()
            // A bookmark without text opens Edit with an empty string; no bookmark gives Hidden.
            dialogState = if (bookmark != null) {
                DialogState.Edit(bookmark.attachments.filterIsInstance<Annotation2.TextAnnotation>().firstOrNull()?.text ?: "")
            } else {
                DialogState.Hidden
            }
        }
    }

    fun updateBookmark(value: String?) {
        viewModel.viewModelScope.launch {
            val annotation = currentPageBookmark.firstOrNull() ?: return@launch
            val textAnnotation = annotation.attachments.filterIsInstance<Annotation2.TextAnnotation>().firstOrNull()
            // A null or blank value removes the text attachment; otherwise the text becomes a new
            // attachment or replaces the existing one.
            if (value.isNullOrBlank()) {
                textAnnotation?.let {
                    viewModel.documentStore.deleteAnnotation(it)
                }
            } else {
                if (textAnnotation == null) {
                    viewModel.documentStore.addTextAttachment(annotation.annotation.uuid, value)
                } else {
                    viewModel.documentStore.saveAnnotation(textAnnotation.copy(text = value))
                }
            }
        }
    }
}
