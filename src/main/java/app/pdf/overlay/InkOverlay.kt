/*
 * Strokes a freehand drawing annotation. Each draw call sets the passed paint from the drawing's
 * thickness, color and opacity, then writes the drawing's points into the reused path through the
 * current transform and draws that path.
 */
package app.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.Style.STROKE
import android.graphics.Path
import android.util.SizeF
import app.annotation.Annotation2.GaDrawingAnnotation
import reader.draw.Anchor
import app.geometry.writePath
import com.github.barteksc.pdfviewer.f_2

class InkOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val drawing: GaDrawingAnnotation,
    private val paint: Paint,
    private val path: Path
) : PageOverlay(view, sizePoints) {

    override val anchor: Anchor
        get() = Anchor.TOP_LEFT

    override fun draw(canvas: Canvas) {
        paint.apply {
            isAntiAlias = true
            isDither = true
            style = STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = transform.lengthToPage(drawing.thickness)
            color = drawing.color
            // Opacity is a percentage mapped to 0–255 with integer math, so 50 gives 12750 / 100 =
            // 127.
            alpha = (drawing.opacity * 255) / 100
        }

        drawing.writePath(transform, path)
        canvas.drawPath(path, paint)
    }
}
