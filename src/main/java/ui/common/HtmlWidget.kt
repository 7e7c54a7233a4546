package ui.common

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun HtmlWidget(
    modifier: Modifier = Modifier,
    html: String? = null, /* <-- A url or an html content must be provided */
    url: String? = null,
    styled: Boolean = false, /* <-- Use a built-in css style file */
    fitToScreen: Boolean = false
) {
    val localContext = LocalContext.current

    // The factory runs once per view instance, so later changes to html, url, styled or
    // fitToScreen do not reload or reconfigure the WebView.
    AndroidView(factory = {
        WebView(localContext).apply {
            // Darkening is only requested where the platform has the setting (Android 13 on);
            // the webkit library at hand has no compat call for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                settings.isAlgorithmicDarkeningAllowed = true
            }
            clipToOutline = true
            settings.apply {
                defaultTextEncodingName = "UTF-8"
                // Both settings follow fitToScreen so wide pages are zoomed out to fit the view
                // width.
                useWideViewPort = fitToScreen
                loadWithOverviewMode = fitToScreen
                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                allowContentAccess = true
                allowFileAccess = true
            }
            when {
                url != null -> loadUrl(url)

                html != null -> {
                    if (styled) {
                        // The asset base URL makes the relative "style.css" link resolve to the
                        // bundled stylesheet under assets/html.
                        loadDataWithBaseURL(
                            /* baseUrl = */ "file:///android_asset/html/",
                            /* data = */ "<html><head><link rel=\"stylesheet\" " +
                                    "href=\"style.css\"></head><body>" +
                                    "$html" +
                                    "</body></html>",
                            /* mimeType = */ "text/HTML",
                            /* encoding = */ "UTF-8",
                            /* historyUrl = */ null
                        )
                    } else {
                        // Without a base URL, relative links in unstyled content do not resolve to
                        // app assets.
                        loadDataWithBaseURL(
                            /* baseUrl = */ null,
                            /* data = */ html,
                            /* mimeType = */ "text/HTML",
                            /* encoding = */ "UTF-8",
                            /* historyUrl = */ null
                        )
                    }
                }
            }
        }
    },
        modifier = modifier
    )
}
