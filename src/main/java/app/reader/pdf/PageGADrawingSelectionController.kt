/*
 * Holds the one selected ink drawing in Compose state and changes it in memory until it is saved.
 * A drawing is selected directly or by tapping it, hit-tested against the ink controller's current
 * drawings. Thickness, opacity, color and matrix edits replace the selected copy only.
 * `applyAndSave` writes that copy to the repository in the view model's scope, and
 * `deleteSelection` starts a delete and clears the selection. `createDrawable` gives a canvas
 * callback that draws the selection overlay for whatever is selected when it runs.
 */
package app.reader.pdf

import android.graphics.Paint
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.annotation.Annotation2 as Annotation
import app.annotation.GaMatrix
import app.pdf.overlay.DrawingSelectionOverlay
import app.reader.page.PdfViewModel
import reader.draw.computeFitTransform
import reader.draw.toRegion as screenBounds
import reader.draw.splitIntoSubpaths as splitSegments
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class PageGADrawingSelectionController(
    private val viewModel: PdfViewModel
) {
    /**
     * Each assignment to this state makes Compose readers recompose; outside code can read the
     * selection but can change it only through these methods.
     */
    private val _state = mutableStateOf(SelectionControllerState())
    var state: SelectionControllerState
        get() = _state.value
        private set(value) {
            _state.value = value
        }

    fun select(drawing: Annotation.GaDrawingAnnotation) {
        state = state.copy(selectedGA = drawing)
    }

    /**
     * Returns true only when a selection existed and was cleared, so callers can tell whether the
     * gesture was used.
     */
    fun deselect() = if (state.hasSelection) {
        state = state.copy(selectedGA = null)
        true
    } else false

    /**
     * Returns true only when the selection changes. Tapping empty space or the drawing already
     * selected returns false, and a miss keeps the current selection.
     */
    fun selectAt(x: Float, y: Float): Boolean {
        val drawings = viewModel.inkController.drawings.value.filterIsInstance<Annotation.GaDrawingAnnotation>()
        // the last drawn drawing is tested first
        val hit = drawings.reversed().firstOrNull { hitTest(it, x, y) } ?: return false
        if (state.selectedGA?.uid != hit.uid) {
            state = state.copy(selectedGA = hit)
            return true
        }
        return false
    }

    /**
     * A hit needs the tap, rounded to whole pixels, inside the screen region of any one subpath;
     * for example (10.6, 4.2) is tested as (11, 4).
     */
    private fun hitTest(drawing: Annotation.GaDrawingAnnotation, x: Float, y: Float): Boolean {
        val renderer = viewModel.layout.topLeftTransform
        return drawing.splitSegments().any { localArea ->
            val screenArea = localArea.screenBounds(drawing, renderer)
            screenArea.contains(x.roundToInt(), y.roundToInt())
        }
    }

    /**
     * Like the opacity and color setters, this does nothing when there is no selection.
     */
    fun setThickness(value: Int) {
        state.selectedGA?.let { state = state.copy(selectedGA = it.copy(thickness = value)) }
    }

    fun setOpacity(value: Int) {
        state.selectedGA?.let { state = state.copy(selectedGA = it.copy(opacity = value)) }
    }

    fun setColor(value: Int) {
        state.selectedGA?.let { state = state.copy(selectedGA = it.copy(color = value)) }
    }

    /**
     * The new matrix is passed through `computeFitTransform` with the page size, and its result is
     * stored, so the selection holds the fitted matrix rather than the raw one given here.
     */
    fun transform(gaMatrix: GaMatrix) {
        state.selectedGA?.let { drawing ->
            val updated = drawing.copy(gaMatrix = gaMatrix)
            val newMatrix = computeFitTransform(updated, viewModel.layout.pageSize)
            state = state.copy(selectedGA = updated.copy(gaMatrix = newMatrix))
        }
    }

    /**
     * The save runs in a coroutine, and the drawing stays selected.
     */
    fun applyAndSave() {
        state.selectedGA?.let { drawing ->
            viewModel.viewModelScope.launch {
                viewModel.annotationRepository.saveAnnotation(drawing)
            }
        }
    }

    /**
     * The selection is cleared at once, before the launched delete finishes.
     */
    fun deleteSelection() {
        state.selectedGA?.let { drawing ->
            viewModel.viewModelScope.launch {
                viewModel.annotationRepository.deleteAnnotation(drawing)
            }
            deselect()
        }
    }

    /**
     * The selection is read each time the callback draws, so one callback follows later
     * selections.
     */
    fun createDrawable(view: f_2, paint: Paint): c_2 = c_2 { canvas ->
        state.selectedGA?.let { drawing ->
            DrawingSelectionOverlay(view, viewModel.layout.pageSize, drawing, paint).draw(canvas)
        }
    }
}
