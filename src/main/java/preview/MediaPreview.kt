/*
 * Draws one image through Coil's AsyncImage, which loads it from the given string in the
 * background.
 */
package preview

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/** The preview image of a media file, loaded from [preview], full width. */
@Composable
fun MediaPreview(preview: String, modifier: Modifier = Modifier) {
    // A null description marks the image as decorative for accessibility.
    AsyncImage(model = preview, contentDescription = null, contentScale = ContentScale.FillWidth, modifier = modifier.fillMaxWidth())
}
