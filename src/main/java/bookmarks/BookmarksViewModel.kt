/*
 * Holds the state of a bookmarks screen for one document version: the version's stored bookmarks
 * are observed, re-sorted by AnnotationsFlow on each emission, and combined with the uuid of the
 * bookmark being edited into one StateFlow. selectBookmark and clearSelection set and reset that
 * uuid. deleteBookmark and updateBookmark write through the store in coroutines and leave the
 * state to change when the observed bookmarks emit again. The view model is built through
 * provideFactory, which hands the screen arguments to an AssistedFactory, and page images come
 * from the download repository.
 */
package bookmarks

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.annotation.AnnotationWithAttachments
import app.annotation.Annotation2
import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import app.annotations.domain.LastPosition
import app.annotations.domain.SelectionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.io.File

class BookmarksViewModel(
    private val document: Document2,
    val version: DocumentVersionExtended,
    val readerPosition: DocumentVersionData?,
    private val initialPage: Int,
    private val annotationsRepository: DocumentStore,
    private val documentFilesRepository: DownloadRepository,
    private val readerBackNavigationRepository: SelectionStore,
    application: Application,
) : AndroidViewModel(application) {

    /**
     * Takes only the per-screen arguments; the repositories and Application are not in this
     * signature, so whatever implements it must supply them.
     */
    interface AssistedFactory {
        fun create(
            document: Document2,
            version: DocumentVersionExtended,
            readerPosition: DocumentVersionData?,
            initialPage: Int,
        ): BookmarksViewModel
    }

    companion object {
        fun provideFactory(
            assistedFactory: AssistedFactory,
            document: Document2,
            version: DocumentVersionExtended,
            readerPosition: DocumentVersionData?,
            initialPage: Int,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * modelClass is ignored; each call builds a new BookmarksViewModel through
                 * assistedFactory and casts it unchecked to T.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return (assistedFactory.create(
                        document = document,
                        version = version,
                        readerPosition = readerPosition,
                        initialPage = initialPage,
                    )) as T
                }
            }
        }
    }

    private val annotationsFlow = AnnotationsFlow(
        annotationsRepository.observeVersionBookmarks(version.id)
    )

    /**
     * Holds the uuid of the bookmark being edited, or null when none is; the null initial value
     * lets combine emit as soon as the first bookmark list arrives.
     */
    private val selectedTitle = MutableStateFlow<String?>(null)

    /**
     * editedBookmark is looked up in the current sorted list, so it becomes null when the selected
     * uuid is no longer present, for instance after that bookmark is deleted. Eager sharing starts
     * collecting at construction, and bookmarks stay null in the initial state until the store
     * first emits.
     */
    val stateFlow: StateFlow<BookmarksState> = combine(
        annotationsFlow,
        selectedTitle,
        transform = { bookmarks, query ->
            BookmarksState(
                bookmarks = bookmarks,
                editedBookmark = bookmarks.find { it.annotation.uuid == query }
            )
        }
    ).stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = BookmarksState(null, null),
    )

    fun saveProgress(page: Int) {
        // Staying on the page the screen was opened on does nothing; any other page sends the
        // store a LastPosition built from the initial page.
        if (initialPage == page) {
            return
        }
        readerBackNavigationRepository.deselectItem(
            LastPosition(document.id, version.id, initialPage)
        )
    }

    fun deleteBookmark(annotationBookmark: AnnotationWithAttachments) {
        // Runs on the IO dispatcher and returns at once; the state is not edited here and changes
        // only when the observed bookmarks emit.
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.deletePlacedAnnotation(
                placedAnnotation = annotationBookmark.annotation,
            )
        }
    }

    fun selectBookmark(bookmark: AnnotationWithAttachments) {
        selectedTitle.value =
            bookmark.annotation.uuid
    }

    suspend fun renderPageImage(
        pageIndex: Int,
        width: Int,
        height: Int,
    ): File {
        // pageIndex is a position in version.pages; the page's id, not the position, is what the
        // repository receives as its pageIndex.
        val page = version.pages[pageIndex].id
        return documentFilesRepository.getCachedPageFile(
            docId = document.id,
            versionId = version.id,
            pageIndex = page,
            width = width,
            height = height,
        )
    }

    fun clearSelection() {
        selectedTitle.value = null
    }

    fun updateBookmark(annotationBookmark: AnnotationWithAttachments, title: String?) {
        // With title " " the blank branch deletes the first text attachment if there is one. With
        // "Intro" it either adds a new text attachment to the bookmark's uuid or saves a copy of
        // the existing one carrying the new text. Any TextAnnotation after the first is left
        // untouched.
        viewModelScope.launch {
            // The first TextAnnotation among the attachments is treated as the title.
            val textAttachment = annotationBookmark.attachments
                .filterIsInstance<Annotation2.TextAnnotation>()
                .firstOrNull()
            if (title.isNullOrBlank()) {
                // blank title removes the text attachment
                if (textAttachment != null) {
                    annotationsRepository.deleteAnnotation(textAttachment)
                }
            } else {
                // non-blank title adds or updates the text attachment
                if (textAttachment == null) {
                    annotationsRepository.addTextAttachment(
                        annotationUuid = annotationBookmark.annotation.uuid,
                        text = title
                    )
                } else {
                    annotationsRepository.saveAnnotation(textAttachment.copy(text = title))
                }
            }
        }
    }

    /**
     * Primary sort key: the page the annotation's place starts from.
     */
    private object SortKeyFirst : (AnnotationWithAttachments) -> Comparable<*> {
        override fun invoke(it: AnnotationWithAttachments) = it.annotation.place.pageFromIndex
    }

    /**
     * Secondary key, breaking ties between bookmarks on the same page.
     */
    private object SortKeySecond : (AnnotationWithAttachments) -> Comparable<*> {
        override fun invoke(it: AnnotationWithAttachments) = it.annotation.updateTimestamp
    }

    /**
     * Each collection collects upstream afresh and emits a sorted copy of every list, leaving the
     * upstream list as it was.
     */
    class AnnotationsFlow(
        private val upstream: Flow<List<AnnotationWithAttachments>>,
    ) : Flow<List<AnnotationWithAttachments>> {
        override suspend fun collect(
            collector: FlowCollector<List<AnnotationWithAttachments>>,
        ) {
            upstream.collect(
                object : FlowCollector<List<AnnotationWithAttachments>> {
                    override suspend fun emit(value: List<AnnotationWithAttachments>) {
                        // ordered by page number, then by update time
                        val sortedByPage = value
                            .sortedWith(
                                compareBy(
                                    SortKeyFirst,
                                    SortKeySecond,
                                )
                            )
                        collector.emit(sortedByPage)
                    }
                }
            )
        }
    }
}
