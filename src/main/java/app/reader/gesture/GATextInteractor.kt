/*
 * Lays a touch layer over a text annotation that moves the annotation's box or widens it, and in
 * edit mode shows a text field over the same box. An ACTION_DOWN is hit-tested against the
 * annotation bounds to pick a DragMode. Each ACTION_MOVE turns the total pointer offset since that
 * down event into a new Box through computeResizedBox and reports it through onBoxChanged. Up or
 * cancel resets the gesture, and a press that never moved calls showKeyboard. While a drag runs,
 * gaTextState keeps the annotation as it was when the drag began, so every box is derived from
 * that snapshot.
 */
package app.reader.gesture

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.annotation.Annotation2
import app.annotation.Box
import reader.draw.Anchor
import app.pdf.geometry.AnnotationBounds
import reader.draw.PageAnchor
import app.pdf.geometry.TextMeasure
import app.reader.pdf.PagePosition2
import de.peltetro.lookup.ui.util.dpToPxInt
import de.peltetro.lookup.ui.util.pxToDp
import de.peltetro.lookup.ui.util.pxToSp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Lets the user move and resize a text annotation by touch and, while editing, shows a text field over it. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GATextInteractor(
    modifier: Modifier = Modifier,
    pagePosition: PagePosition2,
    gaText: Annotation2.GaTextAnnotation,
    editable: Boolean,
    showKeyboard: () -> Unit,
    onTextChanged: (String) -> Unit,
    onBoxChanged: (Box) -> Unit,
) {
    // Rebuilt on each composition, so conversions between event and page units follow the current
    // pagePosition.
    val anchor = PageAnchor(pagePosition, Anchor.TOP_LEFT)
    val dragState = remember { mutableStateOf(DragMode.NONE) }
    // Holds the ACTION_DOWN position and is never advanced on moves, so each move measures its
    // offset from the start of the gesture.
    val touchPoint = remember { mutableStateOf<PointF?>(null) }
    val gaTextState = remember { mutableStateOf(gaText) }
    val dragging = getDragState(dragState) != DragMode.NONE

    // Freezing the snapshot during a drag keeps each result relative to the box at drag start;
    // otherwise the full offset since ACTION_DOWN would be added again on top of boxes already
    // moved.
    if (!dragging) {
        setGaText(gaTextState, gaText)
    }

    // Keyed on the uuid, so a different annotation replaces the snapshot even in mid-drag.
    LaunchedEffect(gaText.uuid) {
        setGaText(gaTextState, gaText)
    }

    val inputModifier = modifier.pointerInteropFilter { event ->
        fun updateUi(): Boolean {
            // No recorded down point means this layer did not claim the gesture, so the move is
            // not consumed.
            val lastPoint = getTouchPoint(touchPoint) ?: return false
            // The first move turns a press into a drag, which also keeps finishGesture from
            // treating it as a tap.
            if (getDragState(dragState) == DragMode.TOUCH) {
                setDragState(dragState, DragMode.MOVE)
            }
            val updated = handleMove(
                gaText = getGaText(gaTextState),
                dragMode = getDragState(dragState),
                prev = lastPoint,
                event = PointF(event.x, event.y),
                anchor = anchor)
            // A null box (text would not fit, or a mode with no geometry) is dropped, but the
            // event still counts as consumed.
            if (updated != null) {
                onBoxChanged(updated)
            }
            return true
        }

        fun finishGesture() {
            // Still TOUCH at the end means the pointer went down inside the box and never moved,
            // so it counts as a tap.
            if (getDragState(dragState) == DragMode.TOUCH) {
                showKeyboard.invoke()
            }
            setDragState(dragState, DragMode.NONE)
            setTouchPoint(touchPoint, null)
        }

        fun initMove(): Boolean {
            // In edit mode ACTION_DOWN is not consumed, so no drag can start.
            if (!editable) {
                setTouchPoint(touchPoint, PointF(event.x, event.y))
                setDragState(
                    dragState,
                    resolveDragState(
                        touch = getTouchPoint(touchPoint)!!,
                        bounds = AnnotationBounds.toRectF(gaText, anchor)
                    )
                )
                return getDragState(dragState) != DragMode.NONE
            }
            return false
        }

        // ACTION_DOWN's result decides whether this filter gets the rest of the gesture; other
        // actions fall to else and are not consumed.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> initMove()
            MotionEvent.ACTION_MOVE -> updateUi()
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                finishGesture()
                true
            }
            else -> false
        }
    }

    // An empty box that only carries the pointer filter; its size comes from the caller's
    // modifier.
    androidx.compose.foundation.layout.Box(modifier = inputModifier) {}

    if (editable) {
        // Room from the box top to 15 units above the page bottom: for example, page height 800
        // and minY 100 give 685. computeResizedBox uses the same formula.
        val maxTextHeight = pagePosition.pageHeight - gaText.box.minY - 15f
        val focusRequester = remember { FocusRequester() }
        // Starts with the cursor after the last character and is restored after recreation through
        // TextFieldValue.Saver.
        val gaTextStyle = rememberSaveable(stateSaver = TextFieldValue.Saver) {
            mutableStateOf(TextFieldValue(selection = TextRange(gaText.text.length), text = gaText.text))
        }

        // override the selection handle color, keep the current selection background
        val selectionColor = Color.Black
        CompositionLocalProvider(
            LocalTextSelectionColors provides TextSelectionColors(
                handleColor = selectionColor,
                backgroundColor = LocalTextSelectionColors.current.backgroundColor
            )
        ) {
            // already is true when the selection is collapsed to a cursor. graphicsLayer scales by
            // 1 / anchor.zoom() around the top-left corner and translates to the box's top-left in
            // view coordinates, so the field starts where the box is drawn.
            val textModifier = TextMeasure.measureModifier(
                modifier = Modifier.width(gaText.box.dx.pxToDp().dp),
                gaText = gaText,
                gaTextStyle = getTextValue(gaTextStyle),
                anchor = anchor,
                already = getTextValue(gaTextStyle).selection.start == getTextValue(gaTextStyle).selection.end
            ).graphicsLayer(
                scaleX = 1f / anchor.zoom(),
                scaleY = 1f / anchor.zoom(),
                translationX = anchor.toViewX(gaText.box.minX),
                translationY = anchor.toViewY(gaText.box.minY),
                transformOrigin = TransformOrigin(0f, 0f),
            ).padding(horizontal = 5f.pxToDp().dp).focusRequester(focusRequester)

            val textStyle = TextStyle.Default.copy(
                fontSize = gaText.fontSize.toFloat().pxToSp().sp,
                color = selectionColor
            )
            val textValue = getTextValue(gaTextStyle)
            // A new TextChangeHandler is built on each composition, so it checks against that
            // composition's gaText and maxTextHeight.
            BasicTextField(
                value = textValue,

                onValueChange = TextChangeHandler(
                    gaText = gaText,
                    textState = gaTextStyle,
                    maxHeight = maxTextHeight,
                    onTextChanged = onTextChanged
                )::handleValueChange,

                textStyle = textStyle,
                modifier = textModifier,
                cursorBrush = SolidColor(selectionColor)
            )
        }

        // Runs once when edit mode enters composition and focuses the field after its
        // focusRequester is attached.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}

private fun getDragState(state: MutableState<DragMode>): DragMode = state.value

private fun getTextValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value

/**
 * Internal, while TextChangeHandler keeps its own private copy.
 */
internal fun setTextValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun setDragState(state: MutableState<DragMode>, value: DragMode) {
    state.value = value
}

private fun getTouchPoint(state: MutableState<PointF?>): PointF? = state.value

private fun setTouchPoint(state: MutableState<PointF?>, value: PointF?) {
    state.value = value
}

private fun getGaText(state: MutableState<Annotation2.GaTextAnnotation>): Annotation2.GaTextAnnotation = state.value

private fun setGaText(state: MutableState<Annotation2.GaTextAnnotation>, value: Annotation2.GaTextAnnotation) {
    state.value = value
}

private fun resolveDragState(touch: PointF, bounds: RectF): DragMode =
    hitTestHandle(touch, bounds)

/**
 * prev is always the ACTION_DOWN point, so the offset passed on is the whole movement of the
 * gesture.
 */
private fun handleMove(
    gaText: app.annotation.Annotation2.GaTextAnnotation,
    dragMode: DragMode,
    prev: PointF,
    event: PointF,
    anchor: PageAnchor,
): Box? =
    computeResizedBox(gaText, dragMode, prev, event, anchor)

/** Picks the resize handle nearest to the touch, or TOUCH inside the bounds, or NONE. */
private fun hitTestHandle(touch: PointF, bounds: RectF): DragMode {
    var closestDistance = Float.POSITIVE_INFINITY
    var closestHandle = DragMode.NONE

    fun checkHandle(handle: DragMode, x: Float, y: Float) {
        // Uses the larger of the x and y gaps, so the catch zone around each handle is a square.
        val distance = max(abs(touch.x - x), abs(touch.y - y))
        // The strict < keeps the first handle checked on a tie, so DRAG_LEFT wins when both
        // handles are equally near.
        if (distance < closestDistance) {
            closestHandle = handle
            closestDistance = distance
        }
    }

    // Only the midpoints of the left and right edges act as handles. For example, with bounds
    // 100..300 by 50..150, a touch at (105,110) is 10 from the left handle and 195 from the right
    // one.
    checkHandle(DragMode.DRAG_LEFT, bounds.left, bounds.centerY())
    checkHandle(DragMode.DRAG_RIGHT, bounds.right, bounds.centerY())
    var result = DragMode.NONE
    // Outside the 12dp catch zone, a touch inside the bounds is a press (TOUCH) that may later
    // become a move; anywhere else gives NONE.
    if (closestDistance <= 12.dpToPxInt()) {
        result = closestHandle
    } else if (bounds.contains(touch.x, touch.y)) {
        result = DragMode.TOUCH
    }
    return result
}

/** Returns the moved or resized box kept inside the page, or null if the text would not fit. */
private fun computeResizedBox(
    gaText: Annotation2.GaTextAnnotation,
    dragMode: DragMode,
    prev: PointF,
    event: PointF,
    anchor: PageAnchor,
): Box? {
    val dx = anchor.toPageDistance(event.x - prev.x)
    val dy = anchor.toPageDistance(event.y - prev.y)
    val maxHeight = anchor.pagePosition.pageHeight - gaText.box.minY - 15f
    when (dragMode) {
        DragMode.MOVE -> {
            // Keeps a 15-unit margin on every side. max is applied first, then min, so the far
            // limit wins. For example, page width 600, dx 200, minX 390 and an offset of 30 give
            // 420, which is capped to 385.
            val minX = min(max(15f, gaText.box.minX + dx), anchor.pagePosition.pageWidth - gaText.box.dx - 15f)
            val minY = min(max(15f, gaText.box.minY + dy), anchor.pagePosition.pageHeight - gaText.box.dy - 15f)
            return gaText.box.copy(minX = minX, minY = minY)
        }
        DragMode.DRAG_LEFT -> {
            // The right edge (maxX) stays fixed while the left edge moves, and it stops at 15.
            val minX = max(15f, gaText.box.minX + dx)
            val width = gaText.box.maxX - minX
            // The value returned by TextMeasure.measureWidth for this text and width becomes the
            // new dy, so the text wrapping sets the height.
            val height = TextMeasure.measureWidth(gaText.text, gaText.fontSize, width)
            // A resize whose wrapped text would cross the bottom margin is refused and falls
            // through to null.
            if (height <= maxHeight) {
                return gaText.box.copy(minX = minX, dx = width, dy = height)
            }
        }
        DragMode.DRAG_RIGHT -> {
            val maxWidth = anchor.pagePosition.pageWidth - gaText.box.minX - 15f
            val width = min(gaText.box.dx + dx, maxWidth)
            val height = TextMeasure.measureWidth(gaText.text, gaText.fontSize, width)
            if (height <= maxHeight) {
                return gaText.box.copy(dx = width, dy = height)
            }
        }
        else -> {}
    }
    // Reached for modes other than MOVE and the two drags, and for refused resizes.
    return null
}
