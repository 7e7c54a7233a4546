/*
 * An immutable snapshot of a page's placement, with derived read-only values the gesture code
 * uses; copy it to change any field.
 */
package app.reader.pdf

/**
 * Where a page sits in its view: the zoom, the scroll offsets, the page's size on screen in pixels
 * (view) and in PDF points (page), and the page's margins.
 */
data class PagePosition2(
    val zoom: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
    val viewWidth: Float = 0f,
    val viewHeight: Float = 0f,
    val pageWidth: Float = 0f,
    val pageHeight: Float = 0f,
    val marginX: Float = 0f,
    val marginY: Float = 0f,
) {
    // The names the gesture interactors read: where the page starts on screen, its size in
    // points and the pixels per point.
    val left get() = -offsetX
    /**
     * The offsets are negated: offsetY 120 gives top -120.
     */
    val top get() = -offsetY
    val width get() = pageWidth
    val height get() = pageHeight
    /**
     * Builds a new PageAnchor from this position on every read.
     */
    val scale get() = reader.draw.PageAnchor(this).scale
    fun width() = pageWidth
    fun height() = pageHeight
}
