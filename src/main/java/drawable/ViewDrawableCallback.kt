/*
 * Extends DrawableCallback with covariantly typed access to its View.
 */
package drawable

import android.view.View

interface ViewDrawableCallback<out T : View> : DrawableCallback {
    val view: T
}
