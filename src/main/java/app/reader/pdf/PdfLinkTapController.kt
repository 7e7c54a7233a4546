/*
 * Draws a frame for each link on the page and turns taps on links into navigation or media
 * actions. findItemAt maps each link box to view coordinates with the layout's top-left transform
 * and picks the tapped or nearest link. onTap turns that link into a UiEvent dispatched to the
 * view model.
 */
package app.reader.pdf

import android.graphics.Canvas
import android.graphics.Paint
import annotations.converters.MediaUriParser
import app.annotation.LinkInfo2
import app.annotation.MediaSource
import app.annotations.domain.LastPosition
import app.pdf.overlay.LinkOverlay
import app.reader.page.UiEvent as PdfAction
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import de.peltetro.lookup.ui.util.dpToPxFloat
import kotlin.math.max
import reader.util.findPositionInGroup

class PdfLinkTapController(private val viewModel: PdfViewModel) {
    fun createOverlay(view: f_2, paint: Paint): c_2 {
        return c_2 { canvas: Canvas ->
            viewModel.pageLinks.forEach { link ->
                val overlay = LinkOverlay(view, viewModel.layout.pageSize, link, paint)
                overlay.draw(canvas)
            }
        }
    }

    /**
     * A tap inside a box returns that link at once, leaving findItemAt because forEach is inline.
     * Otherwise the distance is the larger of the horizontal and vertical gaps: for a box spanning
     * x 100..200 and y 50..80, a tap at (95, 60) gives max(5, -10) = 5 px. Only distances up to 8
     * dp count, and on a tie the earlier link is kept.
     */
    private fun findItemAt(x: Float, y: Float): LinkInfo2? {
        val anchor = viewModel.layout.topLeftTransform
        val dpTolerance = 8f.dpToPxFloat()
        var minDist = Float.MAX_VALUE
        var nearestLink: LinkInfo2? = null

        viewModel.pageLinks.forEach { link ->
            val rect = anchor.toRect(link.box)
            if (rect.contains(x, y)) return link

            val dist = max(
                max(rect.left - x, x - rect.right),
                max(rect.top - y, y - rect.bottom)
            )
            if (dist <= dpTolerance && dist < minDist) {
                nearestLink = link
                minDist = dist
            }
        }
        return nearestLink
    }

    fun onTap(x: Float, y: Float): Boolean {
        // Returns false when no link is close enough, and true for any link found.
        val item = findItemAt(x, y) ?: return false
        if (item.url == null) {
            // A link without a URL is an internal destination resolved to a page index. A negative
            // index is still dispatched but skips the back-navigation call, which reads
            // viewModel.pageIndex after the dispatch.
            val pageIndex = viewModel.version.findPositionInGroup(item.dst, viewModel.totalPageInfo)
            if (pageIndex != viewModel.pageIndex) {
                viewModel.dispatch(PdfAction.GoToPage(pageIndex))
                if (pageIndex >= 0) {
                    viewModel.backNavigationRepository.deselectItem(
                        LastPosition(
                            documentId = viewModel.document.id,
                            versionId = viewModel.version.id,
                            page = viewModel.pageIndex
                        )
                    )
                }
            }
        } else {
            val mediaSource = MediaUriParser.parse(item.url)
            // Image, video and unknown sources call openMedia on the view model before the
            // OpenMedia event; a missing mediaId becomes 0.
            val action = when (mediaSource) {
                is MediaSource.MediaContent -> PdfAction.OpenMediaContent(mediaSource.mediaId ?: 0L)
                is MediaSource.VisualMedia.Image -> {
                    viewModel.openMedia(mediaSource.rawUri)
                    PdfAction.OpenMedia(mediaSource.rawUri)
                }

                is MediaSource.VisualMedia.Video -> {
                    viewModel.openMedia(mediaSource.rawUri)
                    PdfAction.OpenMedia(mediaSource.rawUri)
                }

                is MediaSource.MediaLibrary -> PdfAction.OpenLibraryMedia(mediaSource.fileName)
                is MediaSource.Unknown -> {
                    viewModel.openMedia(mediaSource.rawUri)
                    PdfAction.OpenMedia(mediaSource.rawUri)
                }
            }
            viewModel.dispatch(action)
        }
        return true
    }
}
