/*
 * Holds the page position and a reset-zoom flag, both defaulted.
 */
package app.reader.pdf

data class PDFPagePositionState(
    val position: PagePosition2 = PagePosition2(),
    val resetZoom: Boolean = false,
)
