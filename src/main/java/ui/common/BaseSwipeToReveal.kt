/*
 * Builds a swipe-to-reveal row: the content sits above a background layer that holds two action
 * areas, and horizontal drags move the content to uncover one of them. BaseSwipeToReveal draws
 * both layers and reads the drag offset from a shared SwipeableState, revealSwipeable attaches the
 * drag handling and its anchors, and settleReveal animates that same state back to Default. The
 * background's opacity and colours come only from that offset, so any code that moves the state
 * also updates the reveal.
 */
package ui.common

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ResistanceConfig
import androidx.compose.material.Surface
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BaseSwipeToReveal(
    modifier: Modifier = Modifier,
    swipeEnabled: Boolean = true,
    fadeContent: Boolean = true,
    shape: CornerBasedShape = MaterialTheme.shapes.medium,
    easing: Easing = CubicBezierEasing(0.40f, 0.40f, 0.17f, 0.9f),
    revealWidth: Dp = 75.dp,
    revealAnimationDuration: Dp = 250.dp,
    swipeDirections: Set<SlideDirection> = setOf(SlideDirection.StartToEnd, SlideDirection.EndToStart),
    contentColor: Color = LocalContentColor.current,
    backgroundModifier: Modifier = modifier,
    elevation: Dp = 0.dp,
    startColor: Color = MaterialTheme.colors.primary,
    endColor: Color = MaterialTheme.colors.secondary,
    revealColor: Color = MaterialTheme.colors.onSurface,
    swipeState: SwipeableState<SwipeDismissState> = rememberRevealState(),
    swipeStartAction: @Composable RowScope.() -> Unit = {},
    swipeEndAction: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    Box {
        // Converted to pixels here because the swipe offset and the anchors are measured in
        // pixels.
        val revealWidthPx = with(LocalDensity.current) { revealWidth.toPx() }
        // Eased fraction of the reveal width the content is currently dragged by
        val revealFraction =
            easing.transform((abs(swipeState.offset.value) / abs(revealWidthPx)).coerceIn(0f, 1f))
        // With fadeContent, the end colour's alpha follows the eased fraction, so the colour is
        // transparent at rest and fully opaque at the reveal width.
        val animatedEndColor =
            if (revealFraction in 0f..1f && fadeContent) endColor.copy(alpha = revealFraction) else endColor
        val animatedStartColor =
            if (revealFraction in 0f..1f && fadeContent) startColor.copy(alpha = revealFraction) else startColor

        // matchParentSize sizes the background to the outer Box, and the outer Box takes its size
        // from the content.
        Surface(
            modifier = backgroundModifier.matchParentSize(),
            shape = shape,
            color = Color.Transparent,
            contentColor = revealColor,
            border = null,
            elevation = elevation,
        ) {
            // The whole background fades with revealFraction, so the actions stay hidden until a
            // drag starts, even if fadeContent is false.
            Row(
                modifier = Modifier.fillMaxSize().alpha(revealFraction),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The left half is what a start-to-end drag uncovers, so it is coloured only when
                // that direction is allowed.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth(0.5f)
                            .fillMaxHeight()
                            .background(
                                if (!swipeDirections.contains(SlideDirection.StartToEnd)) Color.Transparent else animatedStartColor,
                            ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    swipeEndAction()
                }
                // fillMaxWidth(1f) takes the space left after the first half, which is the half
                // that an end-to-start drag uncovers.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth(1f)
                            .fillMaxHeight()
                            .background(
                                if (swipeDirections.contains(SlideDirection.EndToStart)) animatedEndColor else Color.Transparent,
                            ),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    swipeStartAction()
                }
            }
        }

        // Only the foreground content gets contentColor; the background Surface uses revealColor
        // instead.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            Box(
                modifier =
                    modifier.then(
                        if (swipeEnabled) {
                            // The offset is read inside the lambda, so each drag frame moves the
                            // content without recomposing it.
                            Modifier
                                .offset { IntOffset(swipeState.offset.value.roundToInt(), 0) }
                                .revealSwipeable(
                                    revealWidthPx,
                                    revealAnimationDuration,
                                    swipeDirections,
                                    swipeState,
                                )
                        } else {
                            // With swiping disabled the content is neither offset nor draggable,
                            // but the background still follows swipeState.
                            Modifier
                        },
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }
    }
}

/**
 * confirmStateChange can reject a settle target, in which case the state does not change to that
 * value.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun rememberRevealState(
    initialValue: SwipeDismissState = SwipeDismissState.Default,
    confirmStateChange: (SwipeDismissState) -> Boolean = { true },
): SwipeableState<SwipeDismissState> =
    rememberSwipeableState(
        initialValue = initialValue,
        confirmStateChange = confirmStateChange,
    )

@OptIn(ExperimentalMaterialApi::class)
private fun Modifier.revealSwipeable(
    revealWidthPx: Float,
    maxDistance: Dp,
    swipeDirections: Set<SlideDirection>,
    revealedState: SwipeableState<SwipeDismissState>,
) = composed {
    val density = LocalDensity.current

    // revealAnimationDuration arrives here as maxDistance and only sets the resistance basis for
    // over-dragging past the end anchors.
    val anchorSizePx = with(density) { maxDistance.toPx() }
    // Drag deltas are reversed in right-to-left layouts, so the drag follows the user's finger.
    val isRTL = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Anchor 0 is always present. Each enabled direction adds one anchor at the reveal width, so
    // with both enabled the range is from minus to plus the reveal width.
    val anchors =
        mutableMapOf(0f to SwipeDismissState.Default).apply {
            if (swipeDirections.contains(SlideDirection.StartToEnd)) {
                this[revealWidthPx] = SwipeDismissState.FullyRevealedEnd
            }
            if (swipeDirections.contains(SlideDirection.EndToStart)) {
                this[-revealWidthPx] = SwipeDismissState.FullyRevealedStart
            }
        }

    // The minimum-side factor is tied to EndToStart and the maximum-side factor to StartToEnd; a
    // side whose direction is disabled uses 20 instead of 10.
    val endResistance = if (swipeDirections.contains(SlideDirection.EndToStart)) 10f else 20f
    val startResistance = if (swipeDirections.contains(SlideDirection.StartToEnd)) 10f else 20f

    // With a 0.5 fractional threshold and a 150 px reveal width, a slow release at 80 px settles
    // to FullyRevealedEnd, and a release at 70 px settles back to Default.
    Modifier.swipeable(
        state = revealedState,
        anchors = anchors,
        orientation = Orientation.Horizontal,
        enabled = true,
        reverseDirection = isRTL,
        thresholds = { _, _ -> FractionalThreshold(0.5f) },
        resistance = ResistanceConfig(anchorSizePx, endResistance, startResistance),
    )
}

/**
 * Must be called from a coroutine, and it suspends until the animation to Default finishes.
 */
@OptIn(ExperimentalMaterialApi::class)
suspend fun settleReveal(state: SwipeableState<SwipeDismissState>) {
    state.animateTo(SwipeDismissState.Default)
}
