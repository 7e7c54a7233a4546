/*
 * Renders a text box annotation in three passes on the shared paint. The first pass fills the
 * background over the box and the second strokes a border around it. The third lays out the text
 * at the box's top left through a scaling matrix.
 */
package app.pdf.overlay

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Paint.Style.FILL
import android.graphics.Paint.Style.STROKE
import android.util.SizeF
import android.text.TextPaint
import app.annotation.Annotation2.GaTextAnnotation
import reader.draw.Anchor
import reader.draw.drawText
import com.github.barteksc.pdfviewer.f_2

class TextOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val textGA: GaTextAnnotation,
    private val paint: Paint
) : PageOverlay(view, sizePoints) {

    private val textPaint: TextPaint = TextPaint()

    override val anchor: Anchor
        get() = Anchor.TOP_LEFT

    override fun draw(canvas: Canvas) {
        paint.style = FILL
        paint.color = textGA.backgroundColor

        val rect = transform.toScreenRect(textGA.box)
        canvas.drawRect(rect, paint)

        val strokeWidth = transform.lengthToPage(textGA.borderThickness)

        paint.apply {
            style = STROKE
            color = textGA.borderColor
            this.strokeWidth = strokeWidth
            strokeJoin = Paint.Join.MITER
        }

        val borderRect = transform.toScreenRect(textGA.box).apply {
            // A stroke is centered on the rectangle edge, so growing the rectangle by half the
            // width puts the whole stroke outside the box. For example, a width of 4 grows each
            // side by 2.
            inset(-strokeWidth / 2, -strokeWidth / 2)
        }
        canvas.drawRect(borderRect, paint)

        textPaint.apply {
            style = FILL
            color = textGA.fontColor
            textSize = textGA.fontSize.toFloat()
        }

        val padding = transform.lengthToPage(5f)
        val width = textGA.box.dx - 10f
        val matrix = Matrix().apply {
            setScale(1f / transform.zoom, 1f / transform.zoom)
            // postTranslate runs after the scale, so the offset stays in screen pixels instead of
            // being divided by zoom.
            postTranslate(
                rect.left + padding,
                rect.top
            )
        }
        canvas.drawText(textGA.text, textPaint, width.toInt(), matrix)
    }
}
