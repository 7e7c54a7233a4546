/*
 * Outlines a single word box with only the selection border. Fill is off, no handles are drawn,
 * and the border width defaults to 1 dp.
 */
package app.pdf.overlay

import android.graphics.Paint
import android.graphics.RectF
import android.util.SizeF
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.annotation.Box
import reader.draw.Anchor
import com.github.barteksc.pdfviewer.f_2

internal class PlainSelectionOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val word: Box,
    paint: Paint,
    borderWidth: Dp = 1.dp
) : SelectionOverlay(view, sizePoints, paint, borderWidth) {

    override val anchor: Anchor
        get() = Anchor.TOP_LEFT

    override val isFillEnabled: Boolean = false

    /**
     * Read on each draw, so the outline follows the current zoom and offsets.
     */
    override val bounds: RectF
        get() = transform.toScreenRect(word)

    override fun hasHandle(type: HandlePosition): Boolean = false
}
