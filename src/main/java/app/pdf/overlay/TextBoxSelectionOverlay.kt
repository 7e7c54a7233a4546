/*
 * Frames a text box annotation without fill, taking the rectangle from textRect under the current
 * transform.
 */
package app.pdf.overlay

import android.graphics.Paint
import android.graphics.RectF
import android.util.SizeF
import app.annotation.Annotation2.GaTextAnnotation
import reader.draw.Anchor
import app.geometry.textRect
import com.github.barteksc.pdfviewer.f_2

class TextBoxSelectionOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val gaText: GaTextAnnotation,
    paint: Paint,
    private val middleHandles: Boolean,
) : SelectionOverlay(view, sizePoints, paint) {

    override val anchor: Anchor
        get() = Anchor.TOP_LEFT

    override val isFillEnabled: Boolean
        get() = false

    override val bounds: RectF
        get() = gaText.textRect(transform)

    /**
     * Only the left and right middle handles exist, and only when middleHandles is true; the
     * corner and top or bottom middle handles never show.
     */
    override fun hasHandle(type: HandlePosition): Boolean {
        return middleHandles && (type == HandlePosition.LEFT_MIDDLE || type == HandlePosition.RIGHT_MIDDLE)
    }
}
