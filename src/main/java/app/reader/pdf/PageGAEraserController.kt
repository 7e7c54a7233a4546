/*
 * Gathers eraser edits in Compose state while the pointer moves and writes them to the repository
 * only on `applyEraser`. Each `erase` call checks the ink controller's drawings at one point. For
 * an ink drawing it removes the one subpath under that point, working on the pending copy when
 * there is one, so later calls keep trimming the same copy. For a text annotation it marks the
 * whole annotation when the point falls in its box grown by the border. `clear` drops the pending
 * edits without writing anything.
 */
package app.reader.pdf

import android.graphics.PointF
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.annotation.Annotation2 as Annotation
import app.annotation.GaPath
import reader.draw.PageAnchor
import app.reader.page.PdfViewModel
import reader.draw.toRegion as screenBounds
import reader.draw.splitIntoSubpaths as splitSegments
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class PageGAEraserController(
    private val viewModel: PdfViewModel
) {
    private val _state = mutableStateOf(EraserState())
    var state: EraserState
        get() = _state.value
        private set(value) {
            _state.value = value
        }

    /**
     * Read again on each access, so hit tests use the current page layout.
     */
    private val renderer: PageAnchor
        get() = viewModel.layout.topLeftTransform

    fun erase(pos: PointF) {
        val drawings = viewModel.inkController.drawings.value
        // New edits go into this mutable copy, and the state is replaced only once at the end of
        // the call.
        val annotationsToDelete = state.annotationsToDelete.toMutableList()
        drawings.forEach { annotation ->
            when (annotation) {
                is Annotation.GaDrawingAnnotation -> {
                    // Positions in the state list match this copy's positions, because new entries
                    // are only added at the end.
                    val index = state.annotationsToDelete.indexOfFirst { it.uid == annotation.uid }
                    val targetAnnotation = if (index >= 0) {
                        // The cast assumes a pending entry with a drawing's uid is itself a
                        // drawing.
                        state.annotationsToDelete[index] as Annotation.GaDrawingAnnotation
                    } else annotation

                    // split the drawing into its path segments
                    val segmentBoundsList = targetAnnotation.splitSegments().toMutableList()

                    // Find if the pos hits a segment
                    val hitIndex = segmentBoundsList.indexOfFirst { segmentBounds ->
                        segmentBounds.screenBounds(
                            targetAnnotation,
                            renderer
                        ).contains(pos.x.roundToInt(), pos.y.roundToInt())
                    }

                    // At most one subpath is removed per drawing per call. For example, with three
                    // subpaths and the second one hit, the first and third remain in order.
                    if (hitIndex >= 0) {
                        // Remove the hit segment's operations from the path
                        segmentBoundsList.removeAt(hitIndex)
                        // If the hit subpath was the last one, the path ends up with no
                        // operations, and `applyEraser` then deletes the drawing instead of saving
                        // it.
                        val newOperations = segmentBoundsList.flatMap { it.operationsList }
                        val updatedAnnotation = targetAnnotation.copy(
                            path = GaPath(newOperations.toMutableList())
                        )

                        if (index >= 0) {
                            annotationsToDelete[index] = updatedAnnotation
                        } else {
                            annotationsToDelete.add(updatedAnnotation)
                        }
                    }
                }

                is Annotation.GaTextAnnotation -> {
                    val androidRect = renderer.toScreenRect(annotation.box)
                    // a negative inset grows the rect by the border thickness
                    val inflate = -renderer.toScreenLength(annotation.borderThickness.toFloat())
                    androidRect.inset(inflate, inflate)
                    // Text uses a float containment test, while drawings round the point to whole
                    // pixels.
                    if (androidRect.contains(pos.x, pos.y)) {
                        annotationsToDelete.add(annotation)
                    }
                }

                else -> {}
            }
        }
        // Observers get a single update per `erase` call.
        state = state.copy(annotationsToDelete = annotationsToDelete)
    }

    fun applyEraser() {
        // The pending list is read when the coroutine runs, not when it is launched.
        viewModel.viewModelScope.launch {
            state.annotationsToDelete.forEach { annotation ->
                when (annotation) {
                    is Annotation.GaDrawingAnnotation -> {
                        // An empty operation list means every subpath was erased.
                        if (annotation.path.operationsList.isEmpty()) {
                            viewModel.annotationRepository.deleteAnnotation(annotation)
                        } else {
                            viewModel.annotationRepository.saveAnnotation(annotation)
                        }
                    }
                    else -> viewModel.annotationRepository.deleteAnnotation(annotation)
                }
            }
            // Pending edits are cleared only after every repository call in this coroutine has
            // returned.
            state = state.copy(annotationsToDelete = emptyList())
        }
    }

    /**
     * Dropping pending edits leaves stored annotations untouched.
     */
    fun clear() {
        state = state.copy(annotationsToDelete = emptyList())
    }
}
