package reader.draw

import android.graphics.RectF
import app.annotation.Box
import app.reader.pdf.PagePosition2

/**
 * Helper class to easily translate between page and screen coordinates.
 */
class PageAnchor(val pos: PagePosition2, private val origin: Anchor = Anchor.BOTTOM_LEFT) {
    /**
     * How many pixel of the screen equal to 1 pt of the PDF.
     */
    val scale = pos.let { if (it.pageWidth != 0f) it.viewWidth / (it.pageWidth * it.zoom) else 0f }

    /**
     * A zero scale gives Infinity or NaN here, while screenToPdfX and screenToPdfY return 0
     * instead.
     */
    fun toPdfLength(pixels: Float) = pixels / scale
    fun toScreenLength(pixels: Float) = pixels * scale

    fun screenToPdfX(x: Float) = if (scale != 0f) x / scale + pos.offsetX else 0f

    /**
     * Translates a screen space y to a pdf space y. This is done considering under which coordinate axis origin the
     * model is comparing the points.
     */
    fun screenToPdfY(y: Float) = when (origin) {
        Anchor.TOP_LEFT -> if (scale == 0f) 0f else y / scale + pos.offsetY
        // Example: viewHeight 1000, scale 2, offsetY 10, y 200 gives (1000 - 200) / 2 + 10 = 410.
        Anchor.BOTTOM_LEFT -> if (scale == 0f) 0f else (pos.viewHeight - y) / scale + pos.offsetY
    }

    fun pdfToScreenX(x: Float) = (x - pos.offsetX) * scale

    /**
     * Translates a pdf space y to a screen space y. This is done considering under which coordinate axis origin the
     * model is comparing the points.
     */
    fun pdfToScreenY(y: Float) = when (origin) {
        Anchor.TOP_LEFT -> (y - pos.offsetY) * scale
        // Inverse of screenToPdfY: with the same numbers, y 410 gives 1000 - (410 - 10) * 2 = 200.
        Anchor.BOTTOM_LEFT -> pos.viewHeight - (y - pos.offsetY) * scale
    }

    fun toScreenRect(box: Box): RectF = when (origin) {
        Anchor.TOP_LEFT ->
            RectF(
                pdfToScreenX(box.minX),
                pdfToScreenY(box.minY),
                pdfToScreenX(box.minX + box.dx),
                pdfToScreenY(box.minY + box.dy),
            )
        // The y mapping is mirrored here, so minY + dy gives the smaller top value and minY the
        // bottom, keeping top <= bottom.
        Anchor.BOTTOM_LEFT ->
            RectF(
                pdfToScreenX(box.minX),
                pdfToScreenY(box.minY + box.dy),
                pdfToScreenX(box.minX + box.dx),
                pdfToScreenY(box.minY),
            )
    }

    // The names the overlays and page controllers read for the mappings above.
    val zoom get() = pos.zoom
    fun lengthToPage(length: Number) = toScreenLength(length.toFloat())
    fun scaleLength(length: Float) = toScreenLength(length)
    fun scalePoint(length: Float) = toPdfLength(length)
    fun xToPage(x: Float) = pdfToScreenX(x)
    fun yToPage(y: Float) = pdfToScreenY(y)
    fun toRect(box: Box) = toScreenRect(box)
    fun mapBoxToRect(box: Box) = toScreenRect(box)
    fun boundsOf(box: Box) = toScreenRect(box)
    fun zoom() = pos.zoom
    val pagePosition get() = pos
    fun toPageDistance(pixels: Float) = toPdfLength(pixels)
    fun pageOffset(pixels: Float) = toPdfLength(pixels)
    fun viewLength(length: Float) = toScreenLength(length)
    fun toViewX(x: Float) = pdfToScreenX(x)
    fun toViewY(y: Float) = pdfToScreenY(y)
    fun toPageX(x: Float) = screenToPdfX(x)
    fun toPageY(y: Float) = screenToPdfY(y)
}
