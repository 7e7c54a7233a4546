/*
 * Keeps a state flow of the page's stored annotations, filtered by the view model's version id and
 * render id, and builds a canvas callback that draws each one through an overlay. For every stored
 * annotation, a copy in the highlight cache with the same uid comes first. If there is none, the
 * annotation is resolved against the note, search and bookmark controllers, and the stored copy is
 * used when that lookup finds nothing. The callback reads `drawings.value` each time it runs, so
 * one callback always draws the latest list.
 */
package app.reader.pdf

import android.graphics.Paint
import android.graphics.Path
import androidx.lifecycle.viewModelScope
import app.annotation.Annotation2 as Annotation
import app.pdf.overlay.InkOverlay
import app.pdf.overlay.PageOverlay
import app.pdf.overlay.TextOverlay
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class AnnotationOverlayController(
    private val viewModel: PdfViewModel,
) {
    /**
     * The flow starts eagerly in the view model's scope, so `value` is an empty list until the
     * repository emits, and it stays collected while that scope lives.
     */
    val drawings: StateFlow<List<Annotation>> = viewModel.annotationRepository.observePageAnnotations(
        viewModel.version.id,
        viewModel.renderId
    ).stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, emptyList())

    fun createOverlay(view: f_2, paint: Paint, path: Path): c_2 = c_2 { canvas ->
        drawings.value.forEach { drawing ->
            val liveDrawing = viewModel.highlightCache.state.findAnnotation(drawing.uid)
            // When the cache holds this uid but not as a `GaDrawingAnnotation`, neither branch
            // runs and the annotation is not drawn in this pass.
            if (liveDrawing == null) {
                // A null from `resolveAnnotation` falls back to the stored annotation.
                val annotation = resolveAnnotation(drawing) ?: drawing
                val drawable = createAnnotationDrawable(annotation, view, paint, path)
                drawable.draw(canvas)
            } else if (liveDrawing is Annotation.GaDrawingAnnotation) {
                createAnnotationDrawable(liveDrawing, view, paint, path).draw(canvas)
            }
        }
    }

    /**
     * Only drawing and text annotations can be drawn; any other subtype throws, which stops the
     * draw callback. The same paint goes to each overlay, and only the ink overlay also gets the
     * path.
     */
    private fun createAnnotationDrawable(annotation: Annotation, view: f_2, paint: Paint, path: Path): PageOverlay = when (annotation) {
        is Annotation.GaDrawingAnnotation -> InkOverlay(
            view,
            viewModel.layout.pageSize,
            annotation,
            paint,
            path
        )

        is Annotation.GaTextAnnotation -> TextOverlay(
            view,
            viewModel.layout.pageSize,
            annotation,
            paint
            )

        else -> throw IllegalArgumentException("Unknown graphic annotation type: $annotation")
    }

    private fun resolveAnnotation(annotation: Annotation): Annotation? {
        // The note controller's selected annotation comes first; the search controller's text is
        // used only when nothing is selected there.
        val draggingTextAnnotation = viewModel.noteController.state.selectedGA ?: viewModel.searchController.getState().text
        // When neither controller has an annotation, the uids differ and the bookmark lookup
        // decides, which can give null.
        return if (annotation.uid != draggingTextAnnotation?.uid) {
            viewModel.bookmarkController.state.findByUuid(annotation.uid)
        } else {
            draggingTextAnnotation
        }
    }
}
