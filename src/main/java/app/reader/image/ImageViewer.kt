/*
 * Displays the image at a URL full-screen on a black background inside a zoomable view, with a
 * spinner while it loads and an error dialog if loading fails. A Coil painter reports each load
 * state through its onState callback, which sets two Compose state flags that drive the spinner
 * and the dialog. Dismissing the dialog leaves the screen through the NavController. ImmersiveMode
 * is also composed, after the Box.
 */
package app.reader.image

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.dialog.AppErrorDialog
import app.ui.immersive.ImmersiveMode
import coil.ImageLoader
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun ImageViewer(
        modifier: Modifier = Modifier,
        navController: NavController,
        url: String,
) {
    val context = LocalContext.current
    // Both flags start false and are written only by the painter's onState callback, so nothing
    // shows until the first state arrives.
    var isLoading by remember { mutableStateOf(false) }
    var isError by remember { mutableStateOf(false) }

    val imageLoader = ImageLoader.Builder(context)
            .components {
                // On API 28 and above the ImageDecoder-based decoder is used, and older versions
                // fall back to GifDecoder, so animated images can decode on either.
                if (Build.VERSION.SDK_INT >= 28) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()

    val painter = rememberAsyncImagePainter(
            model = url,
            imageLoader = imageLoader,
            onState = { state -> isLoading = (state is AsyncImagePainter.State.Loading); isError = (state is AsyncImagePainter.State.Error) }
    )

    Box(
            modifier = modifier
                    .fillMaxSize()
                    .background(color = Color.Black),
            contentAlignment = Alignment.Center,
    ) {
        ZoomableImage(
                painter = painter,
                contentScale = ContentScale.Fit,
                modifier = modifier
                        .fillMaxSize()
                        .background(color = Color.Black),

        )

        if (isLoading) {
            CircularProgressIndicator()
        }

        if (isError) {
            // Dismissing the error navigates up and leaves the viewer, so no retry is offered.
            AppErrorDialog(
                    message = stringResource(R.string.error_common),
                    onDismiss = { navController.navigateUp() }
            )
        }
    }

    ImmersiveMode()
}
