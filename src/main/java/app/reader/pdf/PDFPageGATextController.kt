/*
 * Holds the editing state of one text box annotation on a PDF page and moves it between a new
 * draft, a selected stored annotation, and the document store. All state sits in one Compose
 * MutableState holding an immutable GATextState, and every change replaces it with a copy. The
 * usual order is: init, select or selectAt fills the text; enterEditMode shows the keyboard; the
 * setters change box, text or style; saveAndClear or deleteAndClear writes through the view
 * model's store and then reset empties the state. The state's hasText flag separates stored
 * annotations from drafts. It decides create versus save, whether deletion reaches the store,
 * whether style changes become saved defaults, and whether TextOverlay is drawn.
 */
package app.reader.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.annotation.Annotation2.GaTextAnnotation
import app.annotation.Box
import app.pdf.geometry.AnnotationBounds
import app.pdf.geometry.TextMeasure
import app.pdf.overlay.TextBoxSelectionOverlay
import app.pdf.overlay.TextOverlay
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Controller for text annotation functionality.
 */
class PDFPageGATextController(
    private val viewModel: PdfViewModel
) {
    // State
    private val state: MutableState<GATextState> = mutableStateOf(GATextState())

    
    /**
     * Get current state.
     */
    fun getState(): GATextState = state.value
    
    /**
     * Update state.
     */
    private fun setState(newState: GATextState) {
        // Compose observers are notified because the whole value is replaced rather than mutated
        // in place.
        state.value = newState
    }
    
    // ============ Editing Mode ============
    
    /**
     * Enter editing mode.
     * @return true if mode was toggled
     */
    fun enterEditMode(): Boolean {
        // This only flips the flag when it differs, so a repeated call changes nothing and returns
        // false.
        if (!getState().showKeyboard) {
            setState(getState().copy(showKeyboard = true))
            return true
        }
        return false
    }

    /**
     * Exit editing mode.
     * @return true if mode was toggled
     */
    fun exitEditMode(): Boolean {
        if (getState().showKeyboard) {
            setState(getState().copy(showKeyboard = false))
            return true
        }
        return false
    }

    // ============ Text Operations ============

    /**
     * Initialize default text annotation.
     */
    fun init() {
        // This runs asynchronously, so the state's text stays null and isEmpty stays true until
        // the settings flow emits.
        viewModel.viewModelScope.launch {
            val context = viewModel.context() as Context
            // first() reads the saved defaults once, so later settings changes do not alter this
            // draft.
            val settings = viewModel.settingsDao().observeSummary().first().gaPreferences
            val defaultText = context.getString(R.string.graphic_annotations_text_default)

            val fontSize = settings.textFontSize
            val fontColor = settings.textFontColor
            val borderThickness = settings.textBorderThickness
            val borderColor = settings.textBorderColor
            val backgroundColor = settings.textBackgroundColor

            // The height fits the default string wrapped at the fixed 150 width.
            val measuredHeight = TextMeasure.measure(defaultText, fontSize, INITIAL_WIDTH)
            val pdfViewWidth = viewModel.layout.state.position.viewWidth
            // This centers the box horizontally. For example, with viewWidth 1000, x = 10 + (1000
            // - 150 - 20) / 2 = 425, so the box spans 425 to 575 around the 500 midpoint.
            val x = 10f + (pdfViewWidth-INITIAL_WIDTH-20)/2
            val y = 10f + 25

            val box = Box(x, y, INITIAL_WIDTH, measuredHeight)

            
            // The uuids are empty because a draft is persisted through createAnnotation, which
            // receives the individual fields rather than this object.
            val text = GaTextAnnotation(
                uuid = "",
                annotationUuid = "",
                box = box,
                fontSize = fontSize,
                fontColor = fontColor,
                borderThickness = borderThickness,
                borderColor = borderColor,
                backgroundColor = backgroundColor,
                text = defaultText
            )
            
            setState(getState().copy(text = text))
        }
    }
    
    /**
     * Check if editor is empty.
     */
    fun isEmpty(): Boolean = getState().text == null
    
    /**
     * Update text box position and size.
     */
    fun setBox(box: Box) {
        // This does nothing when no text is loaded.
        getState().text?.let { text ->
            setState(getState().copy(text = text.copy(box = box)))
        }
    }
    
    /**
     * Set text content.
     * Automatically adjusts box height based on measured text height.
     */
    fun setText(text: String) {
        // The width (box.dx) is kept and only the height (dy) is re-measured, so longer text makes
        // the box grow downward.
        getState().text?.let { currentText ->
            val measuredHeight = TextMeasure.measure(text, currentText.fontSize, currentText.box.dx)
            val newBox = currentText.box.copy(dy = measuredHeight)
            setState(
                getState().copy(text = currentText.copy(
                    box = newBox,
                    text = text
                ))
            )
        }
    }

    /**
     * Wait for the first emission of the current page's annotations.
     */
    private suspend fun loadPageText() {
        // The emitted list is discarded. The call only suspends until the store delivers this
        // page's annotations once, so the reset in saveAndClear waits for that emission.
        viewModel.documentStore().observePageAnnotations(viewModel.document().id, viewModel.currentPage()).first()
    }
    
    /**
     * Save current text and clear the editor; blank text is deleted instead.
     */
    fun saveAndClear() {
        getState().text?.let { text ->
            if(text.text.isNotBlank()) {
                viewModel.viewModelScope.launch {
                    // hasText is read when the coroutine runs, while the annotation being written
                    // was captured when saveAndClear was called.
                    if (!getState().hasText) {
                        viewModel.documentStore().createAnnotation(
                            viewModel.document().id,
                            viewModel.currentPage(),
                            text.box,
                            text.fontSize,
                            text.fontColor,
                            text.borderThickness,
                            text.borderColor,
                            text.backgroundColor,
                            text.text

                        )
                    } else {
                        viewModel.documentStore().saveAnnotation(text)
                    }

                    loadPageText()
                    // The qualified this is needed because inside launch, this is the
                    // CoroutineScope. The reset clears whatever state is current at that moment.
                    this@PDFPageGATextController.reset()
                }
            }else{
                // For a stored annotation this removes it from the store; for a draft it only
                // discards the editor state.
                this@PDFPageGATextController.deleteAndClear()
            }
        }
    }
    
    /**
     * Select an existing text annotation.
     */
    fun select(gaText: GaTextAnnotation) {
        setState(getState().copy(text = gaText))
    }
    
    /**
     * Clear all text state.
     */
    fun reset() {
        setState(GATextState())
    }
    
    /**
     * Delete current text and clear the editor.
     */
    fun deleteAndClear(){
        // Only stored annotations are deleted from the store; a draft is simply dropped by the
        // reset below.
        if(getState().hasText) {
            getState().text?.let { text ->
                viewModel.viewModelScope.launch {
                    viewModel.documentStore().deleteAnnotation(text)
                }
            }
        }

        // The reset runs immediately, before the launched delete finishes; the coroutine already
        // holds the annotation it needs.
        this.reset()
    }
    
    /**
     * Set font size.
     */
    fun setFontSize(fontSize: Int) {
        getState().text?.let { text ->
            viewModel.viewModelScope.launch {
                val measuredHeight = TextMeasure.measure(text.text, fontSize, text.box.dx)
                // This is the space from the box's top edge (minY) to the bottom of the view.
                val freeHeight = viewModel.layout.state.position.viewHeight - text.box.minY

                // A size whose text would not fit with a 15 margin is silently ignored. For
                // example, with viewHeight 800 and minY 600, the free height is 200, so the
                // measured height must be at most 185.
                if(measuredHeight <= freeHeight - 15f){
                    val newBox = text.box.copy(dy = measuredHeight)
                    // The copy is built from the annotation captured when setFontSize was called,
                    // not from the current state.
                    setState(getState().copy(text = text.copy(
                        fontSize = fontSize,
                        box = newBox

                    )))

                    val curSettings = viewModel.settingsDao().observeSummary().first().gaPreferences
                    // Only drafts write the chosen size back as the default, which the next init
                    // then reads.
                    if (!getState().hasText) {
                        viewModel.settingsDao().insertEntry(curSettings.copy(textFontSize = fontSize))
                    }
                }
            }
        }
    }
    
    /**
     * Set font color.
     */
    fun setFontColor(color: Int) {
        getState().text?.let { text ->
            viewModel.viewModelScope.launch {
                // As with the other style setters, the state updates first, then a draft's choice
                // is stored as the default setting.
                setState(getState().copy(text = text.copy(fontColor = color)))

                val curSettings = viewModel.settingsDao().observeSummary().first().gaPreferences
                if (!getState().hasText) {
                    viewModel.settingsDao().insertEntry(curSettings.copy(textFontColor = color))
                }
            }
        }
    }
    
    /**
     * Set border thickness.
     */
    fun setBorderThickness(thickness: Int) {
        getState().text?.let { text ->
            viewModel.viewModelScope.launch {
                setState(getState().copy(text = text.copy(borderThickness = thickness)))

                val curSettings = viewModel.settingsDao().observeSummary().first().gaPreferences
                if (!getState().hasText) {
                    viewModel.settingsDao().insertEntry(curSettings.copy(textBorderThickness = thickness))
                }
            }
        }
    }
    
    /**
     * Set border color.
     */
    fun setBorderColor(color: Int) {
        getState().text?.let { text ->
            viewModel.viewModelScope.launch {
                setState(getState().copy(text = text.copy(borderColor = color)))

                val curSettings = viewModel.settingsDao().observeSummary().first().gaPreferences
                if (!getState().hasText) {
                    viewModel.settingsDao().insertEntry(curSettings.copy(textBorderColor = color))
                }
            }
        }
    }
    
    /**
     * Set background color.
     */
    fun setBackgroundColor(color: Int) {
        getState().text?.let { text ->
            viewModel.viewModelScope.launch {
                setState(getState().copy(text = text.copy(backgroundColor = color)))

                val curSettings = viewModel.settingsDao().observeSummary().first().gaPreferences
                if (!getState().hasText) {
                    viewModel.settingsDao().insertEntry(curSettings.copy(textBackgroundColor = color))
                }
            }
        }
    }
    
    /**
     * Check if user tapped outside the text and exit editing if needed.
     */
    fun dismissIfOutside(x: Float, y: Float): Boolean {
        // With no text or no keyboard open, a tap is never consumed here.
        val text = getState().text ?: return false
        if (!getState().showKeyboard) return false
        
        // The box is converted through topLeftTransform so it compares against the tap in the same
        // coordinate space.
        val rect = viewModel.layout.topLeftTransform.toRect(text.box)
        return if (!rect.contains(x, y)) {
            // This only closes the keyboard; the annotation stays selected.
            exitEditMode()
            true
        } else {
            false
        }
    }
    
    /**
     * Select annotation at coordinates.
     * @return true if a text annotation was selected
     */
    fun selectAt(x: Float, y: Float): Boolean {
        val pageAnchor = viewModel.layout.topLeftTransform
        // Only GaTextAnnotation entries among the ink controller's drawings are candidates for a
        // hit.
        val texts = viewModel.inkController.drawings.value.filterIsInstance<GaTextAnnotation>().toList()
        for (text in texts) {
            // The first hit in list order wins, and the bounds use zero padding.
            val rect = AnnotationBounds.boundsOf(text, pageAnchor, 0f)
            if (rect.contains(x, y)) {
                setState(getState().copy(text = text))
                return true
            }
        }
        return false
    }
    
    // ============ Rendering ============
    
    /**
     * Create overlay drawer for the current text annotation.
     */
    fun createOverlayDrawer(
        view: f_2,
        paint: Paint
    ): c_2 {
        // The lambda reads the state on every draw, so redraws show the latest annotation without
        // rebuilding the drawer.
        return c_2 { canvas: Canvas ->
            getState().text?.let { annotation ->
                if (!getState().hasText) {
                    // Drafts need TextOverlay to render their content, while stored annotations
                    // are drawn without it.
                    TextOverlay(view, viewModel.layout.pageSize, annotation, paint).draw(canvas)
                }

                    // The selection frame is drawn for both drafts and stored annotations. Middle
                    // handles are hidden while the keyboard is showing.
                    val overlay = TextBoxSelectionOverlay(
                        view,
                        viewModel.layout.pageSize,
                        annotation,
                        paint,
                        middleHandles = !getState().showKeyboard
                    )
                    overlay.draw(canvas)
            }
        }
    }
    
    /**
     * INITIAL_WIDTH is used both to measure the default text and to center the new box.
     */
    companion object {
        /** Initial text box width */
        private const val INITIAL_WIDTH = 150f
    }
}
