/*
 * Adapts an Android Drawable to a Compose Painter, keeping the drawable's bounds, alpha, color
 * filter and layout direction in step with Compose. Drawable invalidations flow through
 * InvalidateCallback into two snapshot states: a counter read in onDraw and the intrinsic size.
 * Changes to these states make Compose redraw or remeasure. Animation and visibility follow the
 * remember lifecycle: onRemembered attaches the callback and starts Animatable drawables, and
 * onForgotten or onAbandoned reverses that.
 */
package ui.drawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

/** A [Painter] which draws an Android [android.graphics.drawable.Drawable]. */
class DrawablePainter(
    val drawable: Drawable
) : Painter(), RememberObserver {
    /**
     * Created lazily, and attached only once the painter is remembered.
     */
    private val callback by lazy { InvalidateCallback() }

    /**
     * Its value is irrelevant; only its changes matter, because onDraw reads it to subscribe to
     * invalidations.
     */
    private var invalidateCount by mutableStateOf(0)
    private var intrinsicSizeState by mutableStateOf(drawable.intrinsicSizeOf())

    /**
     * A drawable that reports -1 for an intrinsic dimension keeps its existing bounds until the
     * first draw.
     */
    init {
        // Update the drawable's bounds to match the intrinsic size.
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    override val intrinsicSize: Size
        get() = intrinsicSizeState

    override fun applyAlpha(alpha: Float): Boolean {
        // Compose alpha 0..1 maps to 0..255, so 0.5 gives 127.5, which rounds to 128. The clamp
        // holds out-of-range input within 0..255.
        drawable.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        // Returns what setLayoutDirection reports, which Android uses to signal whether the
        // drawable changed.
        return drawable.setLayoutDirection(
            when (layoutDirection) {
                LayoutDirection.Ltr -> android.util.LayoutDirection.LTR
                LayoutDirection.Rtl -> android.util.LayoutDirection.RTL
            }
        )
    }

    override fun DrawScope.onDraw() {
        drawIntoCanvas { canvas ->
            // Reading the invalidation count makes this redraw when the drawable is invalidated.
            invalidateCount

            // Match the drawable's bounds to the current draw size.
            drawable.setBounds(0, 0, size.width.roundToInt(), size.height.roundToInt())
            // save and restore keep any canvas changes made by the drawable from leaking into
            // later drawing.
            try {
                canvas.save()
                drawable.draw(canvas.nativeCanvas)
            } finally {
                canvas.restore()
            }
        }
    }

    /**
     * Setting the callback here routes invalidation and scheduling requests into this painter.
     */
    override fun onRemembered() {
        drawable.callback = callback
        drawable.setVisible(true, true)

        // Start the drawable if it is an animatable
        if (drawable is Animatable) drawable.start()
    }

    /**
     * Detaching the callback afterwards stops further invalidations from changing the state of a
     * painter that is no longer in composition.
     */
    override fun onForgotten() {
        // Stop the drawable if it is an animatable
        if (drawable is Animatable) drawable.stop()

        drawable.setVisible(false, false)
        drawable.callback = null
    }

    /**
     * An abandoned painter gets the same teardown as a forgotten one.
     */
    override fun onAbandoned() {
        onForgotten()
    }

    /** Redraws the painter by incrementing [invalidateCount] and refreshes its intrinsic size. */
    private inner class InvalidateCallback : Drawable.Callback {
        override fun invalidateDrawable(d: Drawable) {
            // The size is re-read as well, so a changed intrinsic size after invalidation updates
            // layout.
            invalidateCount++
            intrinsicSizeState = drawable.intrinsicSizeOf()
        }

        /**
         * Animation frames are posted to the main looper at the uptime the drawable requests.
         */
        override fun scheduleDrawable(d: Drawable, what: Runnable, time: Long) {
            getMainHandler().postAtTime(what, time)
        }

        override fun unscheduleDrawable(d: Drawable, what: Runnable) {
            getMainHandler().removeCallbacks(what)
        }
    }
}
