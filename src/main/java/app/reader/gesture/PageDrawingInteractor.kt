/*
 * Turns touches over a page into vector pen strokes: DrawingInteractor draws nothing itself and
 * passes each raw MotionEvent, with three remembered state values and their setters, to
 * handleTouchEvent. That function clamps the touch to the page rectangle shrunk by a fixed padding
 * and converts it to page coordinates through a top-left PageAnchor. It then reports MoveTo,
 * LineTo and QuadTo segments to onAddPathOperation, flagging a stroke as finished on lift or when
 * it leaves the page.
 */
package app.reader.gesture

import android.graphics.PointF
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInteropFilter
import app.annotation.PathSegment
import reader.draw.Anchor
import reader.draw.PageAnchor
import app.reader.pdf.PagePosition2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DrawingInteractor(
    modifier: Modifier = Modifier,
    pagePosition: PagePosition2,
    onAddPathOperation: (segment: PathSegment, isFinish: Boolean) -> Unit
) {
    // Clamped screen position of the previous handled event; null before the first touch and after
    // a lift inside the page.
    var startPoint by remember { mutableStateOf<PointF?>(null) }
    // Last emitted midpoint; while it is null the next smoothed step is a straight LineTo instead
    // of a QuadTo.
    var lastPoint by remember { mutableStateOf<PointF?>(null) }
    // Despite its name, this is set after each fully handled event to whether that event fell
    // outside the padded page, so the next move can tell leaving from re-entering.
    var isDragging by remember { mutableStateOf(false) }

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .clipToBounds()
            .pointerInteropFilter { event ->
                handleTouchEvent(
                    event,
                    pagePosition,
                    startPoint,
                    lastPoint,
                    { startPoint = it },
                    { lastPoint = it },
                    isDragging,
                    { isDragging = it },
                    onAddPathOperation
                )
            },
        onDraw = { /* no visible drawing */ }
    )
}

private fun handleTouchEvent(
    event: MotionEvent,
    pagePosition: PagePosition2,
    startPoint: PointF?,
    lastPoint: PointF?,
    setStartPoint: (PointF?) -> Unit,
    setLastPoint: (PointF?) -> Unit,
    isDragging: Boolean,
    setIsDragging: (Boolean) -> Unit,
    onAddPathOperation: (segment: PathSegment, isFinish: Boolean) -> Unit,
): Boolean {
    val pageAnchor = PageAnchor(pagePosition, Anchor.TOP_LEFT)
    val paddingSide = 7.5f
    val paddingTopBottom = 15f
    val minPageX = pagePosition.left + paddingSide
    // Example: left 0, width 100 and scale 2 give an allowed x range of 7.5 to 192.5.
    val maxPageX = pagePosition.left + pagePosition.width * pagePosition.scale - paddingSide
    val minPageY = pagePosition.top + paddingTopBottom
    val maxPageY = pagePosition.top + pagePosition.height * pagePosition.scale - paddingTopBottom
    // Being outside is judged on the raw touch, but every emitted point uses the clamped values,
    // so a stroke that leaves the page ends on the padded edge.
    val isOutOfPage = event.x < minPageX || event.x > maxPageX || event.y < minPageY || event.y > maxPageY
    val realX = max(minPageX, min(event.x, maxPageX))
    val realY = max(minPageY, min(event.y, maxPageY))
    val relativeOffsetX = pageAnchor.toPageX(realX)
    val relativeOffsetY = pageAnchor.toPageY(realY)

    when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            if (isOutOfPage) { /* ignore start point */ } else {
                onAddPathOperation(PathSegment.MoveTo(relativeOffsetX, relativeOffsetY), false)
            }
            // Stored even for a touch outside the page, so a later move has a point to start from.
            setStartPoint(PointF(realX, realY))
        }
        MotionEvent.ACTION_MOVE -> {
            if (startPoint != null) {
                val startPointPageX = pageAnchor.toPageX(startPoint.x)
                val startPointPageY = pageAnchor.toPageY(startPoint.y)
                when {
                    // The touch has just crossed out of the page, so the stroke is closed at the
                    // clamped edge point.
                    isOutOfPage && !isDragging -> onAddPathOperation(PathSegment.LineTo(relativeOffsetX, relativeOffsetY), true)
                    !isOutOfPage && isDragging -> {
                        // On re-entry a new subpath starts at the previous clamped edge point.
                        onAddPathOperation(PathSegment.MoveTo(startPointPageX, startPointPageY), false)
                        onAddPathOperation(PathSegment.LineTo(relativeOffsetX, relativeOffsetY), false)
                        setLastPoint(PointF((startPoint.x + realX) / 2, (startPoint.y + realY) / 2))
                    }
                    (isOutOfPage && isDragging).not() -> {
                        // Smooth the stroke with curves through the midpoints of consecutive touch positions
                        if (abs(realX - startPoint.x) > 4 || abs(realY - startPoint.y) > 4) {
                            // Example: previous point (10, 10) and touch (20, 30) give end (15,
                            // 20); once a midpoint exists, the segment is a QuadTo with control
                            // (10, 10).
                            val newEndX = (startPoint.x + realX) / 2
                            val newEndY = (startPoint.y + realY) / 2
                            val newEndPageX = pageAnchor.toPageX(newEndX)
                            val newEndPageY = pageAnchor.toPageY(newEndY)
                            if (lastPoint == null) onAddPathOperation(PathSegment.LineTo(newEndPageX, newEndPageY), false)
                            else onAddPathOperation(PathSegment.QuadTo(startPointPageX, startPointPageY, newEndPageX, newEndPageY), false)
                            setLastPoint(PointF(newEndX, newEndY))
                        } else {
                            // Small moves keep the start point so slow strokes still build up distance.
                            return true
                        }
                    }
                }
            } else {
                // No stroke is open, so a new subpath starts here, even if the point is outside
                // the page.
                onAddPathOperation(PathSegment.MoveTo(relativeOffsetX, relativeOffsetY), false)
            }
            setStartPoint(PointF(realX, realY))
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            // A lift outside the page emits nothing and keeps the stored points.
            if (!isOutOfPage) {
                onAddPathOperation(PathSegment.LineTo(relativeOffsetX, relativeOffsetY), true)
                setStartPoint(null)
                setLastPoint(null)
            }
        }
    }
    // The small-move early return skips this, but it only happens inside the page while the flag
    // is already false.
    setIsDragging(isOutOfPage)
    return true
}
