/*
 * Exposes a page overview for one document version: which page indices to show, which bookmark
 * annotation sits at each position, and the cached image file for each page. Repository flows are
 * mapped into StateFlows that live in viewModelScope. displayedPages combines the loading flag
 * with the highlighted and bookmarked index lists, so setLoading switches the shown list between
 * every page index and the sorted union of those two lists. The assisted factory and
 * provideFactory let the screen pass in the document, version, anchor and current page, which
 * Dagger cannot supply itself.
 */
package overview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.annotation.AnnotationWithAttachments
import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.LastPosition
import app.annotations.domain.SelectionStore
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import reader.util.findPositionInGroup
import java.io.File

class OverviewViewModel @AssistedInject constructor(
    @Assisted private val document: Document2,
    @Assisted val version: DocumentVersionExtended,
    @Assisted val anchor: DocumentVersionData?,
    @Assisted val currentPage: Int,
    private val documentFilesRepository: DownloadRepository,
    documentsRepository: DocumentsRepository,
    private val readerBackNavigationRepository: SelectionStore,
    annotationsRepository: DocumentStore,
    app: Application,
) : AndroidViewModel(app) {
    /**
     * Each annotation is keyed by the position findPositionInGroup derives from its starting page
     * index and the anchor's page info, or from null when there is no anchor. If two annotations
     * map to the same position, only the last one is kept. Eager sharing starts collecting as soon
     * as the view model exists, before any observer subscribes.
     */
    val pagesByIndex: StateFlow<Map<Int, AnnotationWithAttachments>> = annotationsRepository.observeVersionBookmarks(version.id).map { chapters ->
        chapters.associateByTo(HashMap<Int, AnnotationWithAttachments>()) {
            version.findPositionInGroup(it.annotation.place.pageFromIndex, anchor?.pagesInfo)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * For documents that are not books this is a fixed empty flow, so displayedPages is empty
     * whenever loading is true.
     */
    val highlightedPageIndices: StateFlow<List<Int>> = if (document.type.isBook) {
        documentsRepository.observeChapterIds(version.id, version.documentId)
            .map { ids -> indicesOfDocumentIds(ids) }
            .stateIn(viewModelScope, SharingStarted.Lazily, listOf())
    } else MutableStateFlow(listOf())

    val bookmarkedPageIndices: StateFlow<List<Int>> = if (document.type.isBook) {
        documentsRepository.observePageIds(version.id, version.documentId)
            .map { ids -> indicesOfDocumentIds(ids) }
            .stateIn(viewModelScope, SharingStarted.Lazily, listOf())
    } else MutableStateFlow(listOf())

    /**
     * Built once, on first use, from the page count at that moment. For example, five pages give
     * [0, 1, 2, 3, 4].
     */
    private val allPageIndices by lazy {
        (0 until version.pages.size).toList()
    }

    private val loading = MutableStateFlow(false)

    /**
     * When loading is false every page index is shown; while loading is true (changed pages) only
     * the pages that are new against the older version or replaced in the newer one, in ascending
     * order. For example, highlights [4, 1, 7] and bookmarks [7, 2, 4] give [1, 2, 4, 7].
     */
    val displayedPages = combine(loading, highlightedPageIndices, bookmarkedPageIndices) { isLoading, highlight, bookmark ->
        if (!isLoading) {
            allPageIndices
        } else {
            highlight
                .union(bookmark)
                .toList()
                .sorted()
        }
    }.stateIn(viewModelScope, SharingStarted.Lazily, listOf())

    fun setLoading(value: Boolean) {
        loading.value = value
    }

    /**
     * Returns, in ascending order, the positions in version.pages whose id appears in ids; any id
     * that matches no page adds nothing. Each check searches the list from the start, so the cost
     * grows with pages times ids.
     */
    private fun indicesOfDocumentIds(ids: List<Long>) = version.pages
        .mapIndexedNotNull { idx, it -> if (it.id in ids) idx else null }

    /**
     * Only when the requested page differs from the page the overview opened on is the stored
     * position for that opening page cleared; the same page changes nothing.
     */
    fun setCurrentPage(page: Int) {
        if (currentPage != page) readerBackNavigationRepository.deselectItem(
            LastPosition(document.id, version.id, currentPage)
        )
    }

    /**
     * pageIndex must lie within version.pages, otherwise the lookup throws
     * IndexOutOfBoundsException.
     */
    suspend fun getPageFile(pageIndex: Int, width: Int, height: Int): File {
        val pageId = version.pages[pageIndex].id
        return documentFilesRepository.getCachedPageFile(document.id, version.id, pageId, width, height)
    }


    @dagger.assisted.AssistedFactory
    interface AssistedFactory {
        fun create(
            document: Document2,
            version: DocumentVersionExtended,
            anchor: DocumentVersionData?,
            currentPage: Int,
        ): OverviewViewModel
    }

    companion object {
        fun provideFactory(
            assistedFactory: AssistedFactory,
            document: Document2,
            version: DocumentVersionExtended,
            anchor: DocumentVersionData?,
            currentPage: Int,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {

            // Whatever modelClass is requested, an OverviewViewModel is returned and cast to T
            // without a check.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return assistedFactory.create(document, version, anchor, currentPage) as T
            }
        }
    }
}
