/*
 * Frames a drawing annotation with the shared selection box. The screen rectangle comes from
 * drawingRect under the current transform, and the drawing's size in drawingBounds decides whether
 * every handle is shown or none.
 */
package app.pdf.overlay

import android.graphics.Paint
import android.graphics.RectF
import android.util.SizeF
import app.annotation.Annotation2.GaDrawingAnnotation
import reader.draw.Anchor
import app.geometry.drawingBounds
import app.geometry.drawingRect
import com.github.barteksc.pdfviewer.f_2

class DrawingSelectionOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val drawing: GaDrawingAnnotation,
    paint: Paint
) : SelectionOverlay(view, sizePoints, paint = paint) {

    override val anchor: Anchor
        get() = Anchor.TOP_LEFT

    /**
     * Recomputed on each read, so it follows zoom and scroll.
     */
    override val bounds: RectF
        get() = drawing.drawingRect(transform)

    override fun hasHandle(type: HandlePosition): Boolean {
        // All handles are shown once the drawing spans at least 5 points in either direction
        val rect = drawing.drawingBounds()
        return (rect.right - rect.left >= 5 || rect.top - rect.bottom >= 5)
    }
}
