/*
 * Offers JvmStatic entry points for the three DrawableCallback events, each taking the callback
 * and the drawable; as written, their bodies perform no work.
 */
package drawable

import android.graphics.drawable.Drawable

object DrawableCallbacks {
    @JvmStatic
    fun notifyInvalidate(callback: DrawableCallback, d: Drawable) {

    }
    @JvmStatic
    fun notifySchedule(callback: DrawableCallback, d: Drawable) {

    }
    @JvmStatic
    fun notifyUnschedule(callback: DrawableCallback, d: Drawable) {

    }
}
