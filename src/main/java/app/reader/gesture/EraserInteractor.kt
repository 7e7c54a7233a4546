/*
 * Reports the raw view coordinates of each down and move touch over an empty box to onEraserMove
 * as a PointF. It consumes every touch event, whatever its action.
 */
package app.reader.gesture

import android.graphics.PointF
import android.view.MotionEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInteropFilter

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Eraser(
    modifier: Modifier = Modifier,
    onEraserMove: (PointF) -> Unit,
) {
    Box(
        modifier = modifier
            .pointerInteropFilter(
                onTouchEvent = { motionEvent ->
                    when (motionEvent.actionMasked) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                            // Batched history points are not read, so only the latest position of
                            // each move event reaches onEraserMove. Up and cancel report nothing.
                            onEraserMove(PointF(motionEvent.x, motionEvent.y))
                        }
                    }
                    // Every touch event is consumed by the eraser.
                    true
                },
            ),
    ) { }
}
