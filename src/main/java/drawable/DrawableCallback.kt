/*
 * Declares invalidate, schedule and unschedule notifications, each receiving the affected
 * drawable.
 */
package drawable

import android.graphics.drawable.Drawable

interface DrawableCallback {
    fun invalidateDrawable(callback: Drawable)
    fun scheduleDrawable(callback: Drawable)
    fun unscheduleDrawable(callback: Drawable)
}
