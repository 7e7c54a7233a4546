/*
 * Wraps Accompanist's WebView, with its state remembered across recompositions. The view always
 * fills the space the caller's modifier allows.
 */
package components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

/** Shows the page at [url] in a web view filling the available space. */
@Composable
fun WebContent(url: String, modifier: Modifier = Modifier) {
    WebView(state = rememberWebViewState(url), modifier = modifier.fillMaxSize())
}
