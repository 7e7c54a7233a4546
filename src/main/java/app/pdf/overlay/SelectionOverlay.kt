/*
 * Shared drawing for selection frames. A subclass supplies bounds in screen space and says which
 * of the eight handles it wants. Draw paints the box first and the handles after, so the handles
 * sit on top of the border. One paint is reused for every step, and each step sets its own color
 * and style before drawing. Subclasses can turn the fill off by overriding isFillEnabled.
 */
package app.pdf.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Style.FILL
import android.graphics.Paint.Style.STROKE
import android.graphics.RectF
import android.util.SizeF
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.github.barteksc.pdfviewer.f_2
import de.silkcodeapps.kohlhammer.feuerwehr.R
import de.peltetro.lookup.ui.util.dpToPxFloat

abstract class SelectionOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val paint: Paint,
    borderWidthDp: Dp = 1.dp
) : PageOverlay(view, sizePoints) {

    private val fillEnabled = true
    open val isFillEnabled: Boolean
        get() = fillEnabled

    abstract val bounds: RectF
    abstract fun hasHandle(type: HandlePosition): Boolean

    /**
     * Border width is given in dp and converted to pixels once. Handle radius is read in pixels
     * from a dimension resource.
     */
    private val borderWidth = borderWidthDp.value.dpToPxFloat()
    private val borderColor = view.resources.getColor(R.color.ga_selection_border, view.context.theme)
    private val fillColor = view.resources.getColor(R.color.ga_selection_background, view.context.theme)
    private val handleRadius = view.resources.getDimensionPixelSize(R.dimen.ga_selection_button_radius)

    override fun draw(canvas: Canvas) {
        // Bounds is read once so the box and all handles use the same rectangle, even though each
        // read computes it again from the transform.
        val rect = bounds
        drawBox(canvas, rect)
        if (hasHandle(HandlePosition.LEFT_TOP)) drawHandle(canvas, rect.left, rect.top)
        if (hasHandle(HandlePosition.MIDDLE_TOP)) drawHandle(canvas, rect.centerX(), rect.top)
        if (hasHandle(HandlePosition.RIGHT_TOP)) drawHandle(canvas, rect.right, rect.top)
        if (hasHandle(HandlePosition.LEFT_MIDDLE)) drawHandle(canvas, rect.left, rect.centerY())
        if (hasHandle(HandlePosition.RIGHT_MIDDLE)) drawHandle(canvas, rect.right, rect.centerY())
        if (hasHandle(HandlePosition.LEFT_BOTTOM)) drawHandle(canvas, rect.left, rect.bottom)
        if (hasHandle(HandlePosition.MIDDLE_BOTTOM)) drawHandle(canvas, rect.centerX(), rect.bottom)
        if (hasHandle(HandlePosition.RIGHT_BOTTOM)) drawHandle(canvas, rect.right, rect.bottom)
    }

    /**
     * Each handle is a white disc with a border ring on top, both drawn at handleRadius.
     */
    private fun drawHandle(canvas: Canvas, x: Float, y: Float) {
        paint.color = Color.WHITE
        paint.style = FILL
        canvas.drawCircle(x, y, handleRadius.toFloat(), paint)
        paint.color = borderColor
        paint.style = STROKE
        paint.strokeWidth = borderWidth
        canvas.drawCircle(x, y, handleRadius.toFloat(), paint)
    }

    private fun drawBox(canvas: Canvas, rect: RectF) {
        // The border is drawn whatever the fill setting.
        if (isFillEnabled) {
            paint.color = fillColor
            paint.style = FILL
            canvas.drawRect(rect, paint)
        }
        paint.color = borderColor
        paint.style = STROKE
        paint.strokeWidth = borderWidth
        canvas.drawRect(rect, paint)
    }
}
