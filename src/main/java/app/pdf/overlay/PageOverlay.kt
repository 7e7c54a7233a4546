/*
 * Base class for everything drawn over a PDF page. Subclasses implement draw and map page boxes to
 * the screen through transform, which pairs a fresh viewport snapshot with the subclass's anchor.
 */
package app.pdf.overlay

import android.graphics.Canvas
import android.util.SizeF
import app.reader.pdf.PagePosition2
import com.github.barteksc.pdfviewer.f_2
import reader.draw.Anchor
import reader.draw.PageAnchor

abstract class PageOverlay(
    private val view: f_2,
    private val sizePoints: SizeF
) {

    open val anchor: Anchor
        get() = Anchor.BOTTOM_LEFT

    /**
     * A new PageAnchor is built on each access, so a value kept across frames goes stale after
     * zoom or scroll.
     */
    val transform: PageAnchor
        get() = PageAnchor(createViewport(), anchor)

    abstract fun draw(canvas: Canvas)

    private fun createViewport(): PagePosition2 {
        val zoom = view.zoom
        val offsetX = view.getCurrentXOffset()
        val offsetY = view.getCurrentYOffset()
        val pageSize = view.getPageSize(0)
        val width = pageSize.width
        val height = pageSize.height

        return PagePosition2(
            zoom = zoom,
            offsetX = offsetX,
            offsetY = offsetY,
            viewWidth = width,
            viewHeight = height,
            pageWidth = sizePoints.width,
            pageHeight = sizePoints.height
        )
    }
}
