/*
 * Lets the user either drag out a selection rectangle or drag an existing annotation, and draws
 * the selection outline on a canvas while the finger moves. Three remembered states carry one
 * gesture across touch events: the mode chosen on down, the down point, and the live rectangle. On
 * down, the mode is SELECT when no annotation is given, or MOVE when the touch lands inside the
 * annotation. Move and up then act on that mode. Up reports either the final rectangle through
 * onSelect or the final offset followed by onApply.
 */
package app.reader.gesture

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import app.annotation.Box
import reader.draw.Anchor
import reader.draw.PageAnchor
import app.reader.pdf.PagePosition2 as PagePosition
import de.peltetro.lookup.ui.util.dpToPxFloat
import androidx.compose.material.MaterialTheme

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MultiSelection(
    modifier: Modifier = Modifier,
    pagePosition: PagePosition,
    annotation: Box?,
    onSelect: (RectF) -> Unit,
    onMove: (Offset) -> Unit,
    onApply: () -> Unit,
) {
    // This is rebuilt on every recomposition from the current pagePosition, so the hit test on
    // down uses the latest value passed in.
    val pageAnchor = PageAnchor(pagePosition, Anchor.TOP_LEFT)
    var touchMode by remember { mutableStateOf<TouchMode?>(null) }
    var touchPoint by remember { mutableStateOf<PointF?>(null) }
    var selectionRect by remember { mutableStateOf<RectF?>(null) }
    // The colour is read here because the theme is only reachable during composition, not inside
    // the draw lambda below.
    val selectionColor = MaterialTheme.colors.primary
    Canvas(
        modifier = modifier
            .pointerInteropFilter(
                onTouchEvent = { motionEvent ->
                    when (motionEvent.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            if (annotation == null) {
                                touchMode = TouchMode.SELECT
                                touchPoint = PointF(motionEvent.x, motionEvent.y)
                                true
                            } else {
                                val containsTouch = pageAnchor.boundsOf(annotation)
                                    .contains(motionEvent.x, motionEvent.y)
                                if (containsTouch) {
                                    touchMode = TouchMode.MOVE
                                    touchPoint = PointF(motionEvent.x, motionEvent.y)
                                    true
                                } else {
                                    // A down outside the annotation's bounds is declined, and
                                    // touchMode and touchPoint keep their old values.
                                    false
                                }
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // With no stored down point, for instance after a MOVE gesture has
                            // ended, the event is not consumed.
                            touchPoint?.let { (x, y) ->
                                when (touchMode) {
                                    TouchMode.SELECT -> {
                                        // Taking the min and max of both corners normalises the
                                        // rectangle for any drag direction. For example, down at
                                        // (50, 80) and then a move to (20, 100) gives left 20, top
                                        // 80, right 50 and bottom 100.
                                        selectionRect = RectF(
                                            x.coerceAtMost(motionEvent.x),
                                            y.coerceAtMost(motionEvent.y),
                                            x.coerceAtLeast(motionEvent.x),
                                            y.coerceAtLeast(motionEvent.y),
                                        )
                                        true
                                    }
                                    TouchMode.MOVE -> {
                                        // The offset is measured from the down point, not from the
                                        // previous event, so it is cumulative. For example, down
                                        // at (10, 20) followed by moves to (15, 30) and then (20,
                                        // 40) reports (5, 10) and then (10, 20).
                                        onMove(Offset(motionEvent.x - x, motionEvent.y - y))
                                        true
                                    }
                                    else -> false
                                }
                            } ?: false
                        }
                        // Cancel is handled exactly like up, so a cancelled selection drag still
                        // reaches onSelect.
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            touchPoint?.let { (x, y) ->
                                when (touchMode) {
                                    TouchMode.SELECT -> {
                                        val newRect = RectF(
                                            x.coerceAtMost(motionEvent.x),
                                            y.coerceAtMost(motionEvent.y),
                                            x.coerceAtLeast(motionEvent.x),
                                            y.coerceAtLeast(motionEvent.y),
                                        )
                                        // A tap without a drag, or a purely horizontal or vertical
                                        // drag, gives zero width or height and reports nothing.
                                        if (!newRect.isEmpty) {
                                            onSelect(newRect)
                                        }
                                        // Clearing all three states removes the outline on the
                                        // next draw and ends the gesture.
                                        selectionRect = null
                                        touchMode = null
                                        touchPoint = null
                                        true
                                    }
                                    TouchMode.MOVE -> {
                                        onMove(Offset(motionEvent.x - x, motionEvent.y - y))
                                        // onApply always comes after the final onMove of the
                                        // gesture.
                                        onApply()
                                        // Only the start point is cleared; the mode is set again on the next down.
                                        touchPoint = null
                                        true
                                    }
                                    else -> false
                                }
                            } ?: false
                        }
                        else -> false
                    }
                },
            ),
    ) {
        // Because selectionRect is state, each move redraws this one-dp outline. The outline is
        // absent outside a SELECT drag, when selectionRect is null.
        selectionRect?.let { newRect ->
            drawRect(
                color = selectionColor,
                topLeft = Offset(newRect.left, newRect.top),
                size = Size(newRect.width(), newRect.height()),
                style = Stroke(width = 1f.dpToPxFloat()),
            )
        }
    }
}
