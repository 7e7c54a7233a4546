/*
 * Turns a ScalingMode into either a ContentScale or a Modifier chain that sizes content with a
 * given aspect ratio inside its parent's constraints. Fit keeps the ratio within bounds.
 * FixedWidth and FixedHeight fill one axis and let the other overflow under a clip. Fill stretches
 * and ignores the ratio. Zoom measures the content unbounded along one axis, centers it and clips.
 */
package app.video.scaling

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.IntOffset

/**
 * The unbounded wrapContentHeight lets aspectRatio derive a height beyond the parent's maximum,
 * and the clip hides the excess. For example, width 1080 at ratio 16/9 gives height 607.
 */
private fun Modifier.fixedWidth(ratio: Float): Modifier =
    this.clipToBounds()
        .fillMaxWidth()
        .wrapContentHeight(unbounded = true)
        .aspectRatio(ratio)

/**
 * The same approach as fixedWidth, but height is fixed and the derived width may overflow and be
 * clipped.
 */
private fun Modifier.fixedHeight(ratio: Float): Modifier =
    this.clipToBounds()
        .fillMaxHeight()
        .wrapContentWidth(unbounded = true)
        .aspectRatio(ratio)

fun ScalingMode.toContentScale(): ContentScale {
    return when (this) {
        ScalingMode.Fit -> ContentScale.Fit
        ScalingMode.FixedWidth -> ContentScale.FillWidth
        ScalingMode.FixedHeight -> ContentScale.FillHeight
        // FillBounds scales each axis independently, so the content can be distorted.
        ScalingMode.Fill -> ContentScale.FillBounds
        ScalingMode.Zoom -> ContentScale.Crop
    }
}

fun Modifier.resizeModifier(ratio: Float, resizeMode: ScalingMode): Modifier {
    return when (resizeMode) {
        ScalingMode.Fit -> this.aspectRatio(ratio)
        ScalingMode.FixedWidth -> this.fixedWidth(ratio)
        ScalingMode.FixedHeight -> this.fixedHeight(ratio)
        ScalingMode.Fill -> this.fillMaxSize()
        ScalingMode.Zoom -> this.zoomModifier(ratio)
    }
}

// Lets the content overflow the constraints along one axis and centers it there.
private fun Modifier.zoomModifier(ratio: Float): Modifier {
    return this.clipToBounds().layout { measurable, constraints ->
        val constrainWidth = constraints.maxWidth
        val constrainHeight = constraints.maxHeight
        // For example, 1000x1000 constraints give 1.0, so 16:9 content (1.78) takes the first
        // branch.
        val constrainRatio = constrainWidth / constrainHeight.toFloat()

        if (ratio > constrainRatio) {
            // With width unbounded, the trailing aspectRatio sizes the content to 1778x1000 in
            // that example, while the layout reports only the constrained width.
            val placeable = measurable.measure(constraints.copy(maxWidth = Int.MAX_VALUE))
            layout(constrainWidth, placeable.height) {
                // The centered offset is negative here, (1000 - 1778) / 2 = -389, so equal parts
                // overflow each side.
                val x = Alignment.CenterHorizontally.align(0, constrainWidth - placeable.width, layoutDirection)
                placeable.place(IntOffset(x, 0))
            }
        } else {
            // For content as tall as or taller than the constraints, height is unbounded instead.
            val placeable = measurable.measure(constraints.copy(maxHeight = Int.MAX_VALUE))
            layout(placeable.width, constrainHeight) {
                // Vertical alignment takes no layout direction, unlike the horizontal case.
                val y = Alignment.CenterVertically.align(0, constrainHeight - placeable.height)
                placeable.place(IntOffset(0, y))
            }
        }
    }.aspectRatio(ratio)
}
