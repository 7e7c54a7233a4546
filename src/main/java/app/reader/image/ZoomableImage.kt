/*
 * Wraps Image with a remembered scale and offset that a transform-gesture detector updates and
 * graphicsLayer applies, so zoom and pan change only the drawing, not the layout.
 */
package app.reader.image

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale

/** An image that pinches to zoom (1x to 5x) and pans while zoomed. */
@Composable
fun ZoomableImage(painter: Painter, contentScale: ContentScale, modifier: Modifier = Modifier) {
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    Image(
        painter = painter,
        contentDescription = null,
        contentScale = contentScale,
        modifier = modifier
            .pointerInput(Unit) {
                // Keyed on Unit, the detector starts once and keeps running across recompositions;
                // it reads scale and offset through their state delegates, so it sees their
                // current values.
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 5f)
                    // The zoom is multiplied, then clamped: scale 4 with a 1.5 pinch gives 6,
                    // which is held at 5. Back at scale 1 the offset resets, so a pan is kept only
                    // while the image is zoomed.
                    offset = if (scale == 1f) Offset.Zero else offset + pan
                }
            }
            .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offset.x, translationY = offset.y)
    )
}
