/*
 * Keeps two composable lambdas in an object, so every use shares the same instances. One centres a
 * progress spinner in a full-width box for loading, and the other shows a full-width media
 * controller for a given media state.
 */
package de.peltetro.lookup.ui.reader.media.video

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.video.scaling.MediaState

object VideoViewerSingletons {
    val loadingPlaceholder: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
    val viewerContent: @Composable (MediaState) -> Unit = { state ->
        MediaController(
            modifier = Modifier.fillMaxWidth(),
            mediaState = state
        )
    }
}
