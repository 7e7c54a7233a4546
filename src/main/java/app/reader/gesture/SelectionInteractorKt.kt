/*
 * Turns touches over a selected drawing annotation into transform matrices. A composable lays an
 * empty, full-size canvas over the page, and its pointer filter forwards each MotionEvent to
 * handleTouch. On touch-down, hitHandle decides whether the finger grabs one of eight edge or
 * corner handles, the box interior, or nothing. Gesture state (start point, active handle,
 * two-finger reference distance) lives in remembered Compose state and changes only through
 * callbacks. Each accepted move builds a new GaMatrix from the drawing snapshot, clamps it to the
 * page with a 7.5 margin and reports it through onTransform; lifting or cancelling calls onApply.
 */
package app.reader.gesture

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInteropFilter
import app.annotation.Annotation2.GaDrawingAnnotation
import app.annotation.GaMatrix
import reader.draw.Anchor
import reader.draw.PageAnchor
import reader.draw.boundsOf
import reader.draw.convertedBounds as expandedBoundsOf
import app.reader.pdf.PagePosition2
import de.peltetro.lookup.ui.util.dpToPxInt
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import androidx.compose.ui.draw.clipToBounds

/**
 * Keeps its own snapshot of the drawing, so that during a drag the deltas are measured against the
 * matrix that was current when the handle was chosen. The Canvas draws nothing and only hosts the
 * touch filter.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GASelectionInteractor(
    modifier: Modifier = Modifier,
    pagePosition: PagePosition2,
    selectedDrawing: GaDrawingAnnotation,
    onTransformSelectedDrawing: (GaMatrix) -> Unit,
    onApplySelectedDrawing: () -> Unit,
) {
    val anchor = PageAnchor(pagePosition, Anchor.TOP_LEFT)

    // Replaced only when the selected uuid changes or when onHandle fires. A new selectedDrawing
    // with the same uuid does not reach the move math until the handle changes.
    var drawing by remember { mutableStateOf(selectedDrawing) }
    LaunchedEffect(selectedDrawing.uuid) {
        drawing = selectedDrawing
    }

    // 计算出实际渲染的盒子参数和用于处理触摸的边界
    val boxBounds = boundsOf(drawing)
    // Touch tests use this enlarged box, while the transform math uses boxBounds.
    val hitBounds = expandedBoundsOf(drawing, anchor)

    // Position of the first finger at ACTION_DOWN. Null outside a gesture, which makes ACTION_MOVE
    // and ACTION_POINTER_DOWN give up on the event.
    var startPoint by remember { mutableStateOf<PointF?>(null) }
    var handle by remember { mutableStateOf(BoxHandle.NONE) }
    // Finger spacing when the second finger landed; 0 means no two-finger scale is running.
    var startDistance by remember { mutableStateOf(0f) }

    val pointerModifier = modifier.fillMaxSize().clipToBounds()

    // onHandle also resyncs drawing to the latest selectedDrawing, so every handle change (down,
    // second finger, finger lift, up) rebases later moves on the current matrix.
    Canvas(
        modifier = pointerModifier
            .pointerInteropFilter { event ->
                handleTouch(
                    event = event,
                    pagePosition = pagePosition,
                    drawing = drawing,
                    boxBounds = boxBounds,
                    hitBounds = hitBounds,
                    startPoint = startPoint,
                    handle = handle,
                    startDistance = startDistance,
                    onPoint = { startPoint = it },
                    onHandle = {
                        handle = it
                        drawing = selectedDrawing
                    },
                    onScale = { startDistance = it },
                    onTransform = onTransformSelectedDrawing,
                    onApply = onApplySelectedDrawing
                )
            },
        onDraw = {}
    )
}

/**
 * Tells the filter whether to consume the event (true) or leave it (false). It writes no state
 * itself, only calls the callbacks, so handle, startPoint and startDistance hold what earlier
 * events set.
 */
private fun handleTouch(
    event: MotionEvent,
    pagePosition: PagePosition2,
    drawing: GaDrawingAnnotation,
    boxBounds: RectF,
    // 用于判定点击范围的扩大版边框
    hitBounds: RectF,
    startPoint: PointF?,
    handle: BoxHandle,
    startDistance: Float,
    onPoint: (PointF?) -> Unit,
    onHandle: (BoxHandle) -> Unit,
    onScale: (Float) -> Unit,
    onTransform: (GaMatrix) -> Unit,
    onApply: () -> Unit
): Boolean {
    val anchor = PageAnchor(pagePosition, Anchor.TOP_LEFT)
    val pointBox = boxBounds

    val width = pointBox.width()
    val height = pointBox.height()
    // Box size passed through anchor.viewLength; moves divide finger deltas by these to get resize
    // ratios.
    val viewWidth = anchor.viewLength(width)
    val viewHeight = anchor.viewLength(height)
    // 缩放为 1 时盒子的宽高
    val unitWidth = width / drawing.gaMatrix.scaleX
    val unitHeight = height / drawing.gaMatrix.scaleY
    // A box smaller than 5 in both dimensions can only be moved: DOWN turns any handle into MOVE,
    // and a second finger is refused.
    val canEdit = width >= 5 || height >= 5

    var newHandle = handle

    return when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            // 使用扩大后的边框进行触摸判定
            val touchedHandle = hitHandle(PointF(event.x, event.y), hitBounds)
            if (touchedHandle != BoxHandle.NONE) {
                // Returning true claims the gesture; false leaves a touch outside the hit area
                // unconsumed.
                newHandle = if (canEdit) touchedHandle else BoxHandle.MOVE
                onHandle(newHandle)
                onPoint(PointF(event.x, event.y))
                true
            } else false
        }

        MotionEvent.ACTION_MOVE -> {
            // Deltas run from the DOWN point and apply to the snapshot matrix, so each result is
            // absolute for the gesture rather than added up per event.
            if (startPoint != null && newHandle != BoxHandle.NONE) {
                val dx = event.x - startPoint.x
                val dy = event.y - startPoint.y
                val refDx = anchor.pageOffset(dx)
                val refDy = anchor.pageOffset(dy)
                var sx = drawing.gaMatrix.scaleX
                val baseSy = drawing.gaMatrix.scaleY
                var tx = drawing.gaMatrix.translateX
                var ty = drawing.gaMatrix.translateY
                // Lowest scale that keeps the box at least 20 wide, never above 1: unitWidth 100
                // gives 0.2, unitWidth 10 gives 1.
                var minSx = min(1f, 20f / unitWidth)
                var minSy = min(1f, 20f / unitHeight)
                // Example: viewWidth 200 and dx 50 give a ratio of 0.25, so dragging the right
                // edge gives scaleX × 1.25 and dragging the left edge gives scaleX × 0.75.
                val ratioDx = dx / viewWidth
                val sxl = drawing.gaMatrix.scaleX * (1 - ratioDx)
                val sxr = drawing.gaMatrix.scaleX * (ratioDx + 1)
                val ratioDy = dy / viewHeight
                val syt = drawing.gaMatrix.scaleY * (1 - ratioDy)
                var sy = drawing.gaMatrix.scaleY * (ratioDy + 1)
                // When the top edge moves, the bottom (top + height) stays fixed, so the box may
                // grow until its top is 7.5 from the page edge.
                val maxSyt = (pointBox.top + height - 7.5f) / unitHeight
                // When the bottom edge moves, the top stays fixed and the bottom may reach 7.5
                // short of the page height.
                var maxSy = (pagePosition.height() - pointBox.top - 7.5f) / unitHeight
                val maxSxl = (pointBox.left + width - 7.5f) / unitWidth
                var maxSx = (pagePosition.width() - pointBox.left - 7.5f) / unitWidth
                // Keeps the left edge far enough left of the fixed right edge to leave at least
                // the minimum width.
                var maxTx = pointBox.right - minSx * unitWidth
                var maxTy = pointBox.bottom - minSy * unitHeight
                when (newHandle) {
                    // Pure translation: the scales stay as they are, and the right and bottom
                    // edges stay 7.5 inside the page.
                    BoxHandle.MOVE -> {
                        tx += refDx
                        ty += refDy
                        maxTx = pagePosition.width() - width - 7.5f
                        maxTy = pagePosition.height() - height - 7.5f
                        minSx = Float.NEGATIVE_INFINITY
                        minSy = Float.NEGATIVE_INFINITY
                        sy = baseSy
                        maxSy = Float.POSITIVE_INFINITY
                        maxSx = Float.POSITIVE_INFINITY
                    }

                    // Corner drag: the origin follows the finger, and both scales shrink or grow
                    // so the opposite corner stays put.
                    BoxHandle.SCALE_LT -> {
                        tx += refDx
                        ty += refDy
                        maxSy = maxSyt
                        maxSx = maxSxl
                        sy = syt
                        sx = sxl
                    }

                    // Only the top edge moves; the width keeps scaleX, and no x limit applies.
                    BoxHandle.SCALE_MT -> {
                        ty += refDy
                        maxSy = maxSyt
                        sy = syt
                        maxTx = Float.POSITIVE_INFINITY
                        maxSx = Float.POSITIVE_INFINITY
                    }

                    BoxHandle.SCALE_RT -> {
                        ty += refDy
                        maxSy = maxSyt
                        sy = syt
                        sx = sxr
                        maxTx = Float.POSITIVE_INFINITY
                    }

                    // Left edge: x follows the finger, and the height keeps baseSy.
                    BoxHandle.SCALE_LM -> {
                        tx += refDx
                        maxSx = maxSxl
                        sy = baseSy
                        sx = sxl
                        maxSy = Float.POSITIVE_INFINITY
                        maxTy = Float.POSITIVE_INFINITY
                    }

                    BoxHandle.SCALE_RM -> {
                        sx = sxr
                        sy = baseSy
                        maxTx = Float.POSITIVE_INFINITY
                        maxSy = Float.POSITIVE_INFINITY
                        maxTy = Float.POSITIVE_INFINITY
                    }

                    // sy keeps its default, so the bottom edge follows dy down to maxSy.
                    BoxHandle.SCALE_LB -> {
                        tx += refDx
                        maxSx = maxSxl
                        sx = sxl
                        maxTy = Float.POSITIVE_INFINITY
                    }

                    // Only sy changes, through its default bottom-edge formula; x is untouched.
                    BoxHandle.SCALE_MB -> {
                        maxTx = Float.POSITIVE_INFINITY
                        maxSx = Float.POSITIVE_INFINITY
                        maxTy = Float.POSITIVE_INFINITY
                    }

                    BoxHandle.SCALE_RB -> {
                        sx = sxr
                        maxTx = Float.POSITIVE_INFINITY
                        maxTy = Float.POSITIVE_INFINITY
                    }

                    BoxHandle.SCALE_GESTURE -> {
                        // Needs two pointers and a reference distance set by ACTION_POINTER_DOWN;
                        // otherwise the matrix is kept.
                        if (event.pointerCount > 1 && startDistance > 0f) {
                            val distance = PointF(
                                event.getX(0), event.getY(0)
                            ).distance(
                                PointF(event.getX(1), event.getY(1))
                            )
                            // A uniform factor against the snapshot: spreading the fingers from
                            // 100 to 150 apart gives 1.5 on both axes.
                            val newScale = distance / startDistance
                            sx = drawing.gaMatrix.scaleX * newScale
                            sy = drawing.gaMatrix.scaleY * newScale

                            // 缩放造成的尺寸变化量
                            val scaleDelta = newScale - 1

                            // 撑开允许的最大边界
                            val dx1 = pointBox.centerX()
                            val dy1 = pointBox.centerY()
                            // Widest span centred on the current centre that stays 7.5 from both
                            // sides. Example: centre x 200 on a page 600 wide gives (200 − 7.5) ×
                            // 2 = 385.
                            val spanX = (min(dx1, pagePosition.width() - dx1) - 7.5f) * 2
                            val spanY = (min(dy1, pagePosition.height() - dy1) - 7.5f) * 2
                            // The smaller of the two axis limits, so uniform growth fits both
                            // ways. With 385, unitWidth 100 and scaleX 1, the x limit is a factor
                            // of 3.85.
                            val maxScale = min(
                                spanX / unitWidth / drawing.gaMatrix.scaleX,
                                spanY / unitHeight / drawing.gaMatrix.scaleY
                            )
                            maxSx = drawing.gaMatrix.scaleX * maxScale
                            maxSy = maxScale * drawing.gaMatrix.scaleY

                            // 使用 pointBox (实际原始边框) 和 scaleDelta 计算中心点偏移量
                            tx = drawing.gaMatrix.translateX - min(
                                scaleDelta * width / 2,
                                (unitWidth * maxSx - width) / 2
                            )
                            // Moving the origin back by half the growth keeps the centre fixed. A
                            // height of 100 scaled by 1.5 grows by 50, so ty drops by 25. The
                            // second term caps the shift at half the largest growth allowed.
                            ty = drawing.gaMatrix.translateY - min(
                                scaleDelta * height / 2,
                                (unitHeight * maxSy - height) / 2
                            )
                            maxTx = Float.POSITIVE_INFINITY
                            maxTy = Float.POSITIVE_INFINITY
                        } else {
                            sy = baseSy
                            maxTx = Float.POSITIVE_INFINITY
                            maxSy = Float.POSITIVE_INFINITY
                            maxSx = Float.POSITIVE_INFINITY
                            maxTy = Float.POSITIVE_INFINITY
                        }
                    }

                    else -> {
                        sy = baseSy
                        maxTx = Float.POSITIVE_INFINITY
                        maxSy = Float.POSITIVE_INFINITY
                        maxSx = Float.POSITIVE_INFINITY
                        maxTy = Float.POSITIVE_INFINITY
                    }
                }
                // Each value is clamped as min(max(lower, v), upper), so the upper bound wins if
                // the bounds cross. Translations never go below 7.5, which keeps the box off the
                // top and left page edges.
                onTransform(
                    GaMatrix(
                        min(
                            max(minSx, sx), maxSx
                        ),
                        min(
                            max(minSy, sy), maxSy
                        ),
                        min(
                            max(7.5f, tx), maxTx
                        ),
                        min(
                            max(7.5f, ty), maxTy
                        )
                    )
                )
                true
            } else {
                false
            }
        }

        // onApply runs whenever this filter sees UP or CANCEL, whether or not anything moved. The
        // handle and start point are then cleared.
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            onApply()
            newHandle = BoxHandle.NONE
            onHandle(newHandle)
            onPoint(null)
            true
        }

        MotionEvent.ACTION_POINTER_DOWN -> {
            // 第二根手指落在边框内时开始双指缩放
            if (event.actionIndex != 1 || !hitBounds.contains(
                    event.getX(1), event.getY(1)
                ) || !canEdit || startPoint == null
            ) {
                // Refusing also ends a one-finger drag: with handle NONE, later moves return false
                // until the next DOWN.
                newHandle = BoxHandle.NONE
                onHandle(newHandle)
                onScale(0f)
                false
            } else {
                newHandle = BoxHandle.SCALE_GESTURE
                onHandle(newHandle)
                // The reference distance runs from the first finger's current position to the new
                // finger. Later moves divide the live two-finger distance by it, so the drawing
                // keeps its scale until the fingers spread or close.
                onScale(
                    PointF(event.getX(0), event.getY(0)).distance(
                        PointF(
                            event.getX(1),
                            event.getY(1)
                        ))
                )
                true
            }
        }

        // Lifting any extra finger ends scaling and dragging alike; the finger still down does
        // nothing until a new DOWN.
        MotionEvent.ACTION_POINTER_UP -> {
            newHandle = BoxHandle.NONE
            onHandle(newHandle)
            onScale(0f)
            true
        }

        else -> false
    }
}

/**
 * Euclidean distance, e.g. from (0,0) to (3,4) it is 5.
 */
internal fun PointF.distance(other: PointF): Float {
    val dx = x - other.x
    val dy = y - other.y
    return sqrt(dx * dx + dy * dy)
}

/**
 * Picks the handle point nearest the touch. If it lies within 12dp, that handle wins; otherwise a
 * touch inside the bounds means MOVE, and anything else means NONE.
 */
private fun hitHandle(
    point: PointF,
    bounds: RectF
): BoxHandle {
    var best = Float.POSITIVE_INFINITY to BoxHandle.NONE
    // 取离触点最近的控制点
    fun consider(handle: BoxHandle, x: Float, y: Float) {
        // Chebyshev distance, so each handle catches a square, not a circle. Example: touch
        // (105,52) against corner (100,50) gives 5.
        val distance = max(abs(point.x - x), abs(point.y - y))
        // A strict comparison lets the earlier handle win a tie, as when handle points coincide on
        // a tiny box.
        if (distance < best.first) best = distance to handle
    }
    consider(BoxHandle.SCALE_LT, bounds.left, bounds.top)
    consider(BoxHandle.SCALE_MT, bounds.centerX(), bounds.top)
    consider(BoxHandle.SCALE_RT, bounds.right, bounds.top)
    consider(BoxHandle.SCALE_LM, bounds.left, bounds.centerY())
    consider(BoxHandle.SCALE_RM, bounds.right, bounds.centerY())
    consider(BoxHandle.SCALE_LB, bounds.left, bounds.bottom)
    consider(BoxHandle.SCALE_MB, bounds.centerX(), bounds.bottom)
    consider(BoxHandle.SCALE_RB, bounds.right, bounds.bottom)
    // Compares page-independent pixels: 12dp converted at the device density.
    if (best.first <= 12.dpToPxInt()) return best.second
    if (bounds.contains(point.x, point.y)) return BoxHandle.MOVE
    return BoxHandle.NONE
}
