/*
 * Turns navigation requests from UI code into calls on a WebView. navigateBack emits an event into
 * a shared flow from the given scope. handleNavigationEvents collects that flow on the main
 * dispatcher and performs the matching WebView call for each event. canGoBack and canGoForward are
 * observable flags written only within the module.
 */
package webview.navigator

import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebViewNavigator(
    private val coroutineScope: CoroutineScope
) {
    /**
     * LoadUrl and LoadHtml carry the exact arguments handed to loadUrl and loadDataWithBaseURL;
     * GoBack carries none.
     */
    private sealed interface NavigationEvent {
        object GoBack : NavigationEvent
        data class LoadUrl(
            val url: String,
            val additionalHttpHeaders: Map<String, String>
        ) : NavigationEvent
        data class LoadHtml(
            val html: String,
            val baseUrl: String? = null,
            val mimeType: String? = null,
            val encoding: String? = null,
            val historyUrl: String? = null
        ) : NavigationEvent
    }

    // Replays the latest event to a collector that subscribes after it was emitted
    private val navigationChannel: MutableSharedFlow<NavigationEvent> = MutableSharedFlow(replay = 1)

    var canGoBack by mutableStateOf(false)
        internal set

    var canGoForward by mutableStateOf(false)
        internal set

    /**
     * Emits inside a launched coroutine, so callers need not suspend. With no collector, the event
     * still becomes the replayed value.
     */
    fun navigateBack() {
        coroutineScope.launch {
            navigationChannel.emit(NavigationEvent.GoBack)
        }
    }

    /**
     * Collecting a shared flow never completes, so this runs until cancelled. A fresh collector
     * first re-receives the last event, which may repeat a GoBack.
     */
    internal suspend fun handleNavigationEvents(webView: WebView) = withContext(Dispatchers.Main) {
        navigationChannel.collect { event ->
            when (event) {
                is NavigationEvent.GoBack -> webView.goBack()
                is NavigationEvent.LoadHtml -> webView.loadDataWithBaseURL(
                    event.baseUrl,
                    event.html,
                    event.mimeType,
                    event.encoding,
                    event.historyUrl
                )
                is NavigationEvent.LoadUrl -> webView.loadUrl(
                    event.url,
                    event.additionalHttpHeaders
                )
            }
        }
    }
}
