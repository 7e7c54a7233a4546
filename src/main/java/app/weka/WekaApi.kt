/*
 * Clears all of the app's WebView cookies, not only the login's.
 */
package app.weka

import android.webkit.CookieManager

/**
 * Web side of the edition login, which runs in a WebView.
 */
object WekaApi {
    /**
     * Drops the cookies the web login left in the WebView, so after a logout the next web login
     * starts from its login page instead of the old session.
     */
    fun refreshToLinks() {
        // With a null callback, nothing is told when the removal finishes.
        CookieManager.getInstance().removeAllCookies(null)
    }
}
