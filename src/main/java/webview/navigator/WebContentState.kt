/*
 * Holds observable Compose state for one WebView: its content, loading state, URL, title, favicon
 * and a list of navigation events. Properties backed by mutableStateOf trigger recomposition of
 * readers when written. Five of them have internal setters, so only code in this module updates
 * them. savedState is a plain field that Compose does not observe.
 */
package webview.navigator

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class WebContentState(webContent: WebContent) {
    /**
     * Saved state of the [WebView].
     */
    var savedState: Bundle? = null

    var pageUrl: String? by mutableStateOf(null)
        internal set

    var content: WebContent by mutableStateOf(webContent)
        internal set

    var loadingState: LoadingState by mutableStateOf(LoadingState.Initializing)
        internal set

    var pageTitle: String? by mutableStateOf(null)
        internal set

    var favicon: Bitmap? by mutableStateOf(null)
        internal set

    /**
     * A snapshot list, so adding or removing events also notifies observers.
     */
    val navigationEvents = mutableStateListOf<WebViewEvent>()

    /**
     * The current [WebView].
     */
    var webView: WebView? by mutableStateOf(null)
}
