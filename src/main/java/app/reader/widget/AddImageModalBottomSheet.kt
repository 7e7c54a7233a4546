package app.reader.widget

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ListItem
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Composable function that handles a modal bottom sheet for image source selection.
 *
 * This component integrates Android and Compose APIs to allow users to either:
 * - Select an image from the gallery.
 * - Capture a new image using the camera.
 *
 * A file in the app's cache directory receives the captured image,
 * requiring proper FileProvider configuration.
 *
 * @param sheetState Controls the visibility state of the bottom sheet.
 * @param coroutineScope Scope used to close the sheet after an image is selected.
 * @param onAddImage Callback triggered when a [Uri] for a new image is returned.
 * @param content The screen content displayed behind the bottom sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AddImageModalBottomSheet(
    sheetState: ModalBottomSheetState,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    onAddImage: (Uri) -> Unit,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current

    // Scrim color behind the sheet depends on the system theme
    val backgroundColor = if (isSystemInDarkTheme()) {
        Color.Black
    } else {
        ModalBottomSheetDefaults.scrimColor
    }

    // Zero elevation draws the sheet without a shadow.
    val elevation = 0.dp

    // getUriForFile below throws IllegalArgumentException unless a FileProvider with authority
    // "<packageName>.provider" is declared and its paths cover the cache directory.
    ModalBottomSheetLayout(
        sheetContent = {
            // Create a temporary file in the cache directory to save the captured image
            val cameraOutputFile = File(context.cacheDir, "photo.jpg")
            // Get the Uri for the temporary file
            val photoUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                cameraOutputFile
            )

            val pickImageLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.GetContent(),
                onResult = { uri ->
                    if (uri != null) {
                        // If an image was selected from the gallery,
                        // invoke onAddImage with the image URI and close the bottom sheet.
                        onAddImage(uri)
                        // hide() suspends while the sheet animates, so it runs in a coroutine.
                        // onAddImage is called before the sheet starts closing. A cancelled pick
                        // gives a null uri and leaves the sheet open.
                        coroutineScope.launch { sheetState.hide() }
                    }
                }
            )

            val takePhotoLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.TakePicture(),
                onResult = { success ->
                    if (success) {
                        // If an image was taken from the camera,
                        // invoke onAddImage with the image URI and close the bottom sheet.
                        onAddImage(photoUri)
                        // A failed or cancelled capture calls nothing and leaves the sheet open.
                        coroutineScope.launch { sheetState.hide() }
                    }
                }
            )

            ListItem(
                modifier = Modifier.clickable { pickImageLauncher.launch("image/*") },
                icon = { Icon(painterResource(R.drawable.ic_image), contentDescription = null) },
                text = { Text(stringResource(R.string.common_gallery)) }
            )
            ListItem(
                modifier = Modifier.clickable {
                    // TakePicture only reports success, so the camera writes into photoUri and
                    // that same Uri is handed to onAddImage afterwards. Every capture reuses
                    // photo.jpg, so a later capture replaces the bytes behind a Uri passed out
                    // earlier.
                    takePhotoLauncher.launch(
                        photoUri
                    )
                },
                icon = { Icon(painterResource(R.drawable.ic_reader_camera), contentDescription = null) },
                text = { Text(stringResource(R.string.common_camera)) }
            )
        },
        sheetState = sheetState,
        sheetElevation = elevation,
        scrimColor = backgroundColor,
        content = content
    )
}
