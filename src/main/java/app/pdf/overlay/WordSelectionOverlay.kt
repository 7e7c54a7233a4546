/*
 * Paints a word selection on a page. An optional highlight fills each box from splitIntoSegments.
 * When handles are on and the selection has words, a start handle is placed from the first box of
 * the first word and an end handle from the last box of the last word. A given startHandle or
 * endHandle offset replaces the computed position, and each handle's size is taken from its box
 * height in screen units.
 */
package app.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.Style.FILL
import android.graphics.Paint.Style.STROKE
import android.util.SizeF
import androidx.compose.ui.geometry.Offset
import app.annotation.PageWord
import reader.draw.splitIntoSegments as wordBoxes
import app.reader.gesture.PopupAlignment
import com.github.barteksc.pdfviewer.f_2
import de.silkcodeapps.kohlhammer.feuerwehr.R

internal class WordSelectionOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val words: List<PageWord>,
    private val showBackground: Boolean,
    private val showHandles: Boolean,
    private val startHandle: Offset?,
    private val endHandle: Offset?,
    private val paint: Paint
    ) : PageOverlay(view, sizePoints) {

    private val selectionColor = view.resources.getColor(R.color.annotation_text_selection, view.context.theme)
    private val handleColor = view.resources.getColor(R.color.annotation_text_selection_handle, view.context.theme)

    override fun draw(canvas: Canvas) {
        if (showBackground) drawBackground(canvas)
        if (showHandles && words.isNotEmpty()) {
            val firstBox = words.first().boxList.first()
            val lastBox = words.last().boxList.last()

            // Sizes scale with the line height: a box 20 pixels tall on screen gives a dot radius
            // of 6 and, at 0.4 of that, a line thickness of 2.4.
            val startHandleInset = transform.lengthToPage(firstBox.dy) * 0.3f
            val endHandleInset = transform.lengthToPage(lastBox.dy) * 0.3f
            val handleThicknessInset = endHandleInset * 0.4f

            // Default handle positions: bottom-left of the first box and bottom-right of the last box
            val handlePosition = Offset(transform.xToPage(firstBox.minX), transform.yToPage(firstBox.minY + firstBox.dy))
            drawHandle(canvas, PopupAlignment.LEFT, startHandle ?: handlePosition, transform.lengthToPage(firstBox.dy), startHandleInset, startHandleInset * 0.4f)

            val endPosition = Offset(
                transform.xToPage(lastBox.minX + lastBox.dx),
                transform.yToPage(lastBox.minY + lastBox.dy)
            )
            drawHandle(canvas, PopupAlignment.RIGHT, endHandle ?: endPosition, transform.lengthToPage(lastBox.dy), endHandleInset, handleThicknessInset)
        }
    }

    /**
     * Draws a vertical bar of the given length downward from offset, then a dot at its top for
     * LEFT or at its bottom for RIGHT.
     */
    private fun drawHandle(canvas: Canvas, alignment: PopupAlignment, offset: Offset, length: Float, handleInset: Float, thickness: Float) {
        paint.apply {
            color = handleColor
            style = STROKE
            strokeWidth = thickness
        }
        canvas.drawLine(offset.x, offset.y, offset.x, offset.y + length, paint)
        paint.apply {
            color = handleColor
            style = FILL
        }
        val handleFinalY = when (alignment) {
            PopupAlignment.LEFT -> offset.y
            PopupAlignment.RIGHT -> offset.y + length
        }
        canvas.drawCircle(offset.x, handleFinalY, handleInset, paint)
    }

    /**
     * Each segment from splitIntoSegments is mapped to screen space and filled with the selection
     * color.
     */
    private fun drawBackground(canvas: Canvas) {
        paint.color = selectionColor
        paint.style = FILL

        for (box in wordBoxes(words)) {
            canvas.drawRect(transform.toScreenRect(box), paint)
        }
    }
}
