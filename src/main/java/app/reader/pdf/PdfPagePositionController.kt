/*
 * Holds the page's observable position: scroll offset, view extent, page size, margins and zoom,
 * plus a reset-zoom flag. Each setter copies only the fields it names into a new state, so the
 * other fields keep their values and Compose readers see one new snapshot per call. The anchors
 * and page size are rebuilt from the current position on every read.
 */
package app.reader.pdf

import android.util.SizeF
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import reader.draw.Anchor
import reader.draw.PageAnchor

class PdfPagePositionController {

    private var positionState by mutableStateOf(PDFPagePositionState())

    val state: PDFPagePositionState get() = positionState

    /**
     * Uses PageAnchor's default anchor; topLeftTransform differs only in passing Anchor.TOP_LEFT.
     */
    val transform: PageAnchor
        get() = PageAnchor(positionState.position)

    val pageSize: SizeF
        get() = SizeF(positionState.position.pageWidth, positionState.position.pageHeight)

    val topLeftTransform: PageAnchor
        get() = PageAnchor(positionState.position, Anchor.TOP_LEFT)

    private fun setState(state: PDFPagePositionState) {
        positionState = state
    }

    fun setResetZoom(resetZoom: Boolean) {
        setState(state.copy(resetZoom = resetZoom))
    }

    fun setOffset(x: Float, y: Float) {
        setState(
            state.copy(position = state.position.copy(offsetX = x, offsetY = y))
        )
    }

    fun setExtent(width: Float, height: Float) {
        setState(
            state.copy(position = state.position.copy(viewWidth = width, viewHeight = height))
        )
    }

    /** The page's size in PDF points, as the page view reports it once loaded. */
    fun setPageSize(width: Float, height: Float) {
        setState(state.copy(position = state.position.copy(pageWidth = width, pageHeight = height)))
    }

    fun setMargin(x: Float, y: Float) {
        setState(
            state.copy(position = state.position.copy(marginX = x, marginY = y))
        )
    }

    fun setZoom(zoom: Float) {
        setState(state.copy(position = state.position.copy(zoom = zoom)))
    }
}
