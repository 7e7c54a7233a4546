/*
 * Manages annotation interaction for the current PDF page. It keeps one Compose-observable
 * AnnotationsState, mirrors the page's stored annotations and the visible folders as StateFlows,
 * and writes every change through viewModel.documentStore. Taps are hit-tested against annotation
 * word boxes to fill the matched list and selection index. Text selections either create a new
 * annotation or move the selected one. The set… action methods first make sure an annotation
 * exists, then park it in one add… slot that the matching add, save or clear method later
 * consumes. Drawing reads the same list and selection to paint overlays.
 */
package app.reader.pdf

import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.annotation.AnnotationFolder
import app.annotation.ReaderState as AnnotationType
import app.annotation.PageWord
import app.annotation.PlacedAnnotation
import app.annotation.util.annotatedTextOf
import app.annotation.util.placedWordsOf
import app.pdf.overlay.AnnotationOverlay
import app.reader.page.PageUiState
import app.reader.page.PdfViewModel
import result2.Result
import com.github.barteksc.pdfviewer.c_2 as OnDrawListener
import com.github.barteksc.pdfviewer.f_2 as PDFView
import de.peltetro.lookup.ui.util.dpToPxInt
import de.peltetro.lookup.ui.util.getDisplayName
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.util.filterVisible
import reader.util.sortComparator
import reader.util.isSameRect
import reader.util.matchesRect
import reader.util.shareAnnotations

/**
 * Every change goes through setState on a copy of the current state. Work that touches the store
 * runs in viewModelScope, so it stops when that scope is cancelled.
 */
class PdfPageAnnotationsController(private val viewModel: PdfViewModel) {

    /**
     * Backed by mutableStateOf, so Compose readers of getState() recompose after each setState.
     * Copies made inside launched coroutines read the state as it is when they run, not as it was
     * at launch.
     */
    private val _state = mutableStateOf(AnnotationsState())
    fun getState(): AnnotationsState = _state.value
    private fun setState(state: AnnotationsState) {
        _state.value = state
    }

    /**
     * The document id and page index are read once, when the controller is built. Eager sharing
     * keeps value current for onTap and drawAnnotations, which read annotations.value
     * synchronously. The value is an empty list until the first emission.
     */
    private val annotations = viewModel.documentStore
        .observePageMetas(viewModel.currentDocument.id, viewModel.currentPageIndex)
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, emptyList())

    fun getAnnotations(): StateFlow<List<PlacedAnnotation>> = annotations

    /**
     * Lazily starts collecting on the first subscriber and then keeps collecting. Until then, and
     * before the first emission, the value is an empty list.
     */
    private val annotationTypes = viewModel.documentStore
        .observeDocuments()
        .map { it.filterVisible().sortedWith(sortComparator) }
        .stateIn(viewModel.viewModelScope, SharingStarted.Lazily, emptyList())

    fun getAnnotationTypes(): StateFlow<List<AnnotationFolder>> = annotationTypes

    /**
     * Returns false only when a new selection matches an existing annotation's place, after
     * setting overlappingError. In every other case it returns true, including when there is
     * nothing to do. With a selected annotation it changes that annotation's type and saves it.
     * Otherwise it builds a new annotation from the text selection and makes it the only matched
     * and selected entry.
     */
    private suspend fun setupAnnotationTypeSynchronously(
        annotationType: AnnotationType = AnnotationType.default,
    ): Boolean {
        val pageState = viewModel.pageState
        if (pageState !is PageUiState.Content) {
            return true
        }
        // With no selected words there is nothing to annotate, so the method reports success and
        // callers carry on.
        if (viewModel.textSelection.state.selectedWords.isEmpty()) {
            return true
        }
        if (getState().hasSelectedAnnotation) {
            val selectedAnnotation = getState().selectedAnnotation ?: return true
            val newState = selectedAnnotation.copy(type = annotationType)
            viewModel.documentStore.saveDocumentMeta(newState)
            setState(
                getState().copy(
                    matchedAnnotationsList = getState().matchedAnnotationsList.toMutableList()
                        .apply {
                            // A null index falls back to slot 0. Replacing the entry in place
                            // keeps the list order and the selection index unchanged.
                            this[getState().selectedAnnotationIndex ?: 0] = newState
                        }
                )
            )
            return true
        }
        val pageIndex = viewModel.currentPageIndex
        val words = pageState.page.wordList
        // indexOf compares by equality and gives -1 for a word that is not in the page's word
        // list.
        val startIndex = words.indexOf(viewModel.textSelection.state.selectedWords.first())
        val endIndex = words.indexOf(viewModel.textSelection.state.selectedWords.last())

        // The current page is passed as both the from and the to page, because a text selection
        // here lies on a single page.
        val hasOverlappingAnnotations = annotations.value.any {
            it.place.matchesRect(pageIndex, pageIndex, startIndex, endIndex)
        }
        if (hasOverlappingAnnotations) {
            setAnnotationsOverlappingError()
            return false
        }

        // In the shown code the built meta is only put into state; it is not passed to
        // saveDocumentMeta here.
        val metadata = viewModel.documentStore.buildDocumentMeta(
            viewModel.currentDocument.id,
            pageIndex,
            pageIndex,
            startIndex,
            endIndex,
            annotationType,
            viewModel.textSelection.state.selectedWords.annotatedTextOf()
        )
        setState(
            getState().copy(
                matchedAnnotationsList = listOf(metadata),
                matchedAnnotationsAttachments = listOf(emptyList()),
                selectedAnnotationIndex = 0
            )
        )

        // The hint after creating an annotation is only offered until onboarding is done
        if (viewModel.accountRepository.observeToken().first() != null) {
            return true
        }
        // Settings are read once, from their first emission. The context menu opens only when the
        // flag is set.
        val settings = viewModel.appStateRepository.observeSettings().first()
        if (settings.showCreateAnnotationAlertForUnauthorizedUser) {
            viewModel.showContextMenu()
        }
        return true
    }

    private fun setAnnotationsOverlappingError() {
        setState(getState().copy(overlappingError = true))
    }

    /**
     * Applies action to the state inside a coroutine. When something is already selected, action
     * runs at once. Otherwise setup runs first with the default type, and action is skipped if
     * setup reports an overlap. The lambdas read getState().selectedAnnotation, which after setup
     * is the newly built annotation.
     */
    private fun handleAnnotatedTextActionInitiation(action: (AnnotationsState) -> AnnotationsState) {
        viewModel.viewModelScope.launch {
            if (getState().hasSelectedAnnotation) {
                setState(action(getState()))
                viewModel.onAnnotationActionDone()
                return@launch
            }
            if (!setupAnnotationTypeSynchronously()) {
                return@launch
            }
            setState(action(getState()))
            viewModel.onAnnotationActionDone()
        }
    }

    /**
     * Parks the selection in addLinkAnnotation; addLink uses it and clearAnnotationUri drops it.
     */
    fun setAnnotationUri() {
        handleAnnotatedTextActionInitiation { initialState ->
            initialState.copy(addLinkAnnotation = getState().selectedAnnotation)
        }
    }

    /**
     * Parks the selection in addNoteAnnotation; addNote uses it and clearAnnotationText drops it.
     */
    fun setAnnotationText() {
        handleAnnotatedTextActionInitiation { initialState ->
            initialState.copy(addNoteAnnotation = getState().selectedAnnotation)
        }
    }

    /**
     * Parks the selection in addPdfAnnotation; addPdf uses it and clearAnnotationColor drops it.
     */
    fun setAnnotationColor() {
        handleAnnotatedTextActionInitiation { initialState ->
            initialState.copy(addPdfAnnotation = getState().selectedAnnotation)
        }
    }

    /**
     * Parks the selection in addToFolderAnnotation, which setupAnnotationFolders and
     * clearAnnotationFolder reset.
     */
    fun setAnnotationFolder() {
        handleAnnotatedTextActionInitiation { initialState ->
            initialState.copy(addToFolderAnnotation = getState().selectedAnnotation)
        }
    }

    /**
     * Parks the selection in addImageAnnotation, which clearAnnotationContent resets.
     */
    fun setAnnotationNote() {
        handleAnnotatedTextActionInitiation { initialState ->
            initialState.copy(addImageAnnotation = getState().selectedAnnotation)
        }
    }

    /**
     * Parks the selection in addAudioAnnotation; saveAudio uses it and clearAnnotationAudio drops
     * it.
     */
    fun setAnnotationAction() {
        handleAnnotatedTextActionInitiation { initialState ->
            initialState.copy(addAudioAnnotation = getState().selectedAnnotation)
        }
    }

    /**
     * Moves the selected annotation to the new word range. It returns false only when the moved
     * place would have the same rect as another annotation. With no selection or an empty word
     * list, nothing changes and it returns true.
     */
    fun onTextSelected(selectedWords: List<PageWord>): Boolean {
        val pageState = viewModel.pageState
        if (pageState !is PageUiState.Content) {
            return true
        }
        val annotation = getState().selectedAnnotation
        if (annotation != null) {
            if (selectedWords.isNotEmpty()) {
                val startIndex = pageState.page.wordList.indexOf(selectedWords.first())
                val endIndex = pageState.page.wordList.indexOf(selectedWords.last())
                val pageIndex = viewModel.currentPageIndex
                val place = annotation.place.copy(
                    pageFromIndex = pageIndex,
                    pageToIndex = pageIndex,
                    wordStartIndex = startIndex,
                    wordEndIndex = endIndex,
                    annotatedText = selectedWords.annotatedTextOf(),
                )
                val hasOverlappingAnnotations = annotations.value.any {
                    // The uuid check leaves out the annotation itself, so reselecting its own
                    // range does not count as an overlap.
                    it.uuid != place.uuid && it.place.isSameRect(place)
                }
                if (hasOverlappingAnnotations) {
                    setAnnotationsOverlappingError()
                    return false
                }
                val newAnnotation = annotation.copy(place = place)
                viewModel.viewModelScope.launch {
                    // The new place is stored before the matched list entry is replaced, at the
                    // selection index that is current when the coroutine runs.
                    viewModel.documentStore.updateDisplayOptions(place)
                    setState(
                        getState().copy(
                            matchedAnnotationsList = getState().matchedAnnotationsList.toMutableList()
                                .apply {
                                    this[getState().selectedAnnotationIndex ?: 0] = newAnnotation
                                }
                        )
                    )
                }
            }
        }
        return true
    }

    fun markAnnotationChanged() {
        setState(getState().copy(displayAnnotationFolderCreationDialog = true))
    }

    fun dismissOverlappingError() {
        setState(getState().copy(overlappingError = false))
    }

    fun saveAudio(uri: Uri) {
        viewModel.viewModelScope.launch {
            // Needs addAudioAnnotation to have been set by setAnnotationAction. The non-null
            // assertion throws inside the coroutine when the slot is empty.
            viewModel.documentStore.addAudioAttachment(getState().addAudioAnnotation!!.uuid, uri)
            setState(getState().copy(addAudioAnnotation = null))
        }
    }

    /**
     * Returns true when the tap cycled or selected annotations, and false otherwise, including
     * before page content is loaded. Each word box is mapped to view coordinates and padded by 8dp
     * on every side. For example, a box spanning x 100–140 at 2px per dp widens to 84–156. The
     * first hit adds its annotation and skips to the next one, so each annotation appears at most
     * once, in annotations.value order.
     */
    fun onTap(x: Float, y: Float): Boolean {
        val pageState = viewModel.pageState
        if (pageState !is PageUiState.Content) {
            return false
        }
        val clickedAnnotations = mutableListOf<PlacedAnnotation>()
        val clickedAnnotationStartIndices = mutableMapOf<PlacedAnnotation, List<PageWord>>()
        annotationLoop@ for (annotation in annotations.value) {
            val indices = annotation.placedWordsOf(viewModel.currentPageIndex, pageState.page.wordList)
            // Words are recorded for every annotation, hit or not, so the lookups after the loop
            // always find an entry.
            clickedAnnotationStartIndices[annotation] = indices
            for (word in indices) {
                for (box in word.boxList) {
                    val boundingBox = viewModel.layout.transform.mapBoxToRect(box)
                    val offset = 8.dpToPxInt()
                    with(boundingBox) {
                        set(left - offset, top - offset, right + offset, bottom + offset)
                    }
                    if (boundingBox.contains(x, y)) {
                        clickedAnnotations.add(annotation)
                        continue@annotationLoop
                    }
                }
            }
        }

        // Tapping the same group of annotations again cycles through them
        if (clickedAnnotations == getState().matchedAnnotationsList) {
            // A repeated tap on a single match, or an empty hit against an empty matched list,
            // falls through and returns false.
            if (clickedAnnotations.size > 1) {
                val currentIndex = getState().selectedAnnotationIndex ?: 0
                // Wraps around. With 3 matches and index 2, (2 + 1) % 3 gives 0.
                val targetIndex = (currentIndex + 1) % clickedAnnotations.size
                setState(getState().copy(selectedAnnotationIndex = targetIndex))

                val firstAnnotationIndices =
                    clickedAnnotationStartIndices[clickedAnnotations[targetIndex]] ?: emptyList()
                if (firstAnnotationIndices.isNotEmpty()) {
                    val sel = getState().selectedAnnotation
                    val allowDeselect = sel != null && sel.isDeselectable
                    viewModel.textSelection.setWords(firstAnnotationIndices, allowDeselect)
                }
                return true
            }
        } else if (clickedAnnotations.isNotEmpty()) {
            // Loading attachments suspends, so onTap returns true before the state holds the new
            // selection.
            viewModel.viewModelScope.launch {
                selectAnnotation(clickedAnnotations, clickedAnnotationStartIndices)
            }
            return true
        }
        return false
    }

    /**
     * Loads each clicked annotation's attachments in turn, from each flow's first emission, in the
     * same order as clickedAnnotations. It then selects index 0 and puts that annotation's words
     * into the text selection.
     */
    private suspend fun selectAnnotation(
        clickedAnnotations: List<PlacedAnnotation>,
        clickedAnnotationStartIndices: Map<PlacedAnnotation, List<PageWord>>,
    ) {
        val clickedAnnotationsAttachments = clickedAnnotations
            .map { viewModel.documentStore.observeAnnotationsOf(it.uuid).first() }
        setState(
            getState().copy(
                matchedAnnotationsList = clickedAnnotations,
                matchedAnnotationsAttachments = clickedAnnotationsAttachments,
                selectedAnnotationIndex = 0
            )
        )

        val firstAnnotationIndices = clickedAnnotationStartIndices[clickedAnnotations.first()] ?: emptyList()
        if (firstAnnotationIndices.isNotEmpty()) {
            val sel = getState().selectedAnnotation
            // Deselecting through the text selection is allowed only when the now-selected
            // annotation is deselectable.
            val allowDeselect = sel != null && sel.isDeselectable
            viewModel.textSelection.setWords(firstAnnotationIndices, allowDeselect)
        }
    }

    /**
     * The Boolean result is ignored; an overlap still shows up through overlappingError.
     */
    fun setAnnotationType(type: AnnotationType) {
        viewModel.viewModelScope.launch {
            setupAnnotationTypeSynchronously(type)
        }
    }

    fun setupAnnotationFolders(
        annotation: PlacedAnnotation,
        folderUuids: List<String>
    ) {
        viewModel.viewModelScope.launch {
            // The slot is cleared before attachTags runs, so the folder UI can close while tags
            // are still being written.
            setState(getState().copy(addToFolderAnnotation = null))
            viewModel.documentStore.attachTags(annotation, folderUuids)
        }
    }

    /**
     * With a selection, the share uses the annotation's page numbers and attachments;
     * without one, it shares the current text selection on the displayed page.
     */
    fun shareAnnotation() {
        if (getState().hasSelectedAnnotation) {
            viewModel.viewModelScope.launch {
                val selectedAnnotation = getState().selectedAnnotation
                // Asserts the selection is still present when the coroutine runs.
                selectedAnnotation!!
                val selectedAnnotationAttachments = viewModel.documentStore.observeAnnotationsOf(selectedAnnotation.uuid).first()
                shareAnnotations(
                    viewModel.context, viewModel.document.title,
                    viewModel.version.title,
                    selectedAnnotation.place.pageFromDisplayIndex,
                    selectedAnnotation.place.pageToIndex + 1,
                    selectedAnnotation.place.annotatedText,
                    selectedAnnotationAttachments
                )
            }
        } else {
            // Both ends are the one-based displayed page; for example, displayedPageIndex 0 shares
            // page 1. No attachments are passed, and the call runs synchronously.
            shareAnnotations(
                viewModel.context, viewModel.document.title,
                viewModel.version.title,
                viewModel.displayedPageIndex + 1,
                viewModel.displayedPageIndex + 1,
                viewModel.textSelection.state.selectedWords.annotatedTextOf(),
            )
        }
    }

    fun addAnnotationFolder(title: String) {
        viewModel.viewModelScope.launch {
            viewModel.documentStore.deleteDocumentFile(title)
        }
    }

    fun addLink(uri: Uri) {
        viewModel.viewModelScope.launch {
            // Needs addLinkAnnotation from setAnnotationUri. The slot is cleared only after the
            // attachment call returns.
            viewModel.documentStore.addWeblinkAttachment(getState().addLinkAnnotation!!.uuid, uri)
            setState(getState().copy(addLinkAnnotation = null))
        }
    }

    fun addNote(note: String) {
        viewModel.viewModelScope.launch {
            // Needs addNoteAnnotation from setAnnotationText. The slot is cleared only after the
            // attachment call returns.
            viewModel.documentStore.addTextAttachment(getState().addNoteAnnotation!!.uuid, note)
            setState(getState().copy(addNoteAnnotation = null))
        }
    }

    fun addPdf(uri: Uri) {
        viewModel.viewModelScope.launch {
            // The attachment name falls back to "" when getDisplayName returns null.
            val name = uri.getDisplayName(viewModel.context) ?: ""
            val result = viewModel.documentStore.addPdfAttachment(getState().addPdfAnnotation!!.uuid, name, uri)
            if (result is Result.Error) {
                setState(getState().copy(interactionError = result.error))
            }
            // The slot is cleared whether or not the attachment succeeded. An error stays in
            // interactionError until clearInteractionError.
            setState(getState().copy(addPdfAnnotation = null))
        }
    }

    fun createAnnotationDrawer(view: PDFView, paint: Paint): OnDrawListener {
        // Each invocation draws with the view and paint captured here, onto the canvas it
        // receives.
        return OnDrawListener { canvas ->
            drawAnnotations(view, paint, canvas)
        }
    }

    /**
     * Draws nothing until page content is loaded. Otherwise it builds one overlay per stored
     * annotation, all sharing one paint. An overlay is marked selected when its uuid equals the
     * selected annotation's.
     */
    private fun drawAnnotations(view: PDFView, paint: Paint, canvas: Canvas) {
        val pageState = viewModel.pageState
        if (pageState !is PageUiState.Content) {
            return
        }
        annotations.value.forEach { annotation ->
            val isSelected = annotation.uuid == getState().selectedAnnotation?.uuid
            AnnotationOverlay(
                view,
                viewModel.layout.pageSize,
                annotation,
                isSelected,
                pageState.page.wordList,
                viewModel.currentPageIndex,
                paint
            ).draw(canvas)
        }
    }

    /**
     * The clear… methods empty one pending slot without writing anything to the store.
     */
    fun clearAnnotationContent() {
        setState(getState().copy(addImageAnnotation = null))
    }

    fun clearAnnotationUri() {
        setState(getState().copy(addLinkAnnotation = null))
    }

    fun clearAnnotationText() {
        setState(getState().copy(addNoteAnnotation = null))
    }

    fun clearAnnotationColor() {
        setState(getState().copy(addPdfAnnotation = null))
    }

    fun clearAnnotationFolder() {
        setState(getState().copy(addToFolderAnnotation = null))
    }

    /**
     * Returns false when nothing is selected, so a caller can treat the event as unhandled.
     */
    fun deselectAnnotation(): Boolean {
        if (!getState().hasSelectedAnnotation) {
            return false
        }
        // The index goes with the matched lists, so the state never points past them.
        setState(
            getState().copy(
                matchedAnnotationsList = emptyList(),
                matchedAnnotationsAttachments = emptyList(),
                selectedAnnotationIndex = null
            )
        )
        return true
    }

    fun clearAnnotationAudio() {
        setState(getState().copy(addAudioAnnotation = null))
    }

    /**
     * Resets the error that addPdf sets when an attachment fails.
     */
    fun clearInteractionError() {
        setState(getState().copy(interactionError = null))
    }

    fun deleteAnnotation() {
        // Only the store is changed here. The matched list and selection index are left as they
        // are.
        val annotation = getState().selectedAnnotation
        if (annotation != null) {
            viewModel.viewModelScope.launch {
                viewModel.documentStore.deletePlacedAnnotation(annotation)
            }
        }
    }

    fun clearAnnotationValue() {
        // Resets the dialog flag that markAnnotationChanged sets.
        setState(getState().copy(displayAnnotationFolderCreationDialog = false))
    }
}
