/*
 * Shades a link's area on a page with the theme's link background color, mapping the link box to
 * screen space at draw time.
 */
package app.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.Style.FILL
import android.util.SizeF
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.annotation.LinkInfo2
import reader.draw.Anchor
import com.github.barteksc.pdfviewer.f_2
import de.silkcodeapps.kohlhammer.feuerwehr.R

class LinkOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val link: LinkInfo2,
    private val paint: Paint
) : PageOverlay(view, sizePoints) {

    override val anchor: Anchor = Anchor.TOP_LEFT
    private val backgroundColor = Color(view.resources.getColor(R.color.page_link_background, view.context.theme))

    override fun draw(canvas: Canvas) {
        // Style and color are reset on each draw, so whatever state the passed-in paint held
        // before does not carry into the link fill.
        paint.apply {
            style = FILL
            color = backgroundColor.toArgb()
        }

        val rect = transform.toScreenRect(link.box)
        canvas.drawRect(rect, paint)
    }
}
