/*
 * Full-screen composable that shows a PDF from a URI inside the app scaffold, with the given title
 * and a close button in the top bar that pops the navigation back stack.
 */
package annotations.attachments.ui

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.github.barteksc.pdfviewer.PDFView
import de.peltetro.lookup.ui.util.dpToPxInt
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.TopAppBar

@Composable
fun PdfScreen(
    title: String,
    uri: Uri,
    navController: NavController
) {
    ScreenScaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                actions = listOf(
                    {
                        ActionButton(
                            icon = R.drawable.ic_cross,
                            onClick = {
                                navController.popBackStack()
                            },
                        )
                    }
                ),
                title = title,
            )
        }) {
        // The PDF viewer is a classic Android view, so it is built once in the factory, and with
        // no update block a later change of uri does not reload it.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                PDFView(context, null).apply {
                    // Loading starts as soon as the view is built, with pages one dp apart,
                    // converted to whole pixels.
                    fromUri(uri).spacing(1.dpToPxInt()).load()
                    setBackgroundResource(R.color.pdf_background_color)
                }
            }
        )
    }
}
