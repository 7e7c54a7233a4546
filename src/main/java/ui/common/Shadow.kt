/*
 * Supplies shadow and background drawing for Compose UI as standalone Spacer composables that
 * paint a fading strip, and as Modifier extensions that draw a shadow behind or beside the node
 * they decorate. Each shadow fades from a tinted color at the given alpha to transparent, either
 * as a gradient or as a blurred layer. Modifiers that read MaterialTheme or resources wrap their
 * work in composed, since those values are only available during composition.
 */
package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Fills the full width at the given height and fades from color at alpha on the top edge to
 * transparent at the bottom, so it reads as a downward shadow when placed under content.
 */
@Composable
fun BottomShadow(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.background,
    alpha: Float = 0.08f,
    height: Dp = 4.dp,
) {
    Spacer(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .background(
                Brush.verticalGradient(
                    listOf(
                        color.copy(alpha = alpha),
                        Color.Transparent
                    )
                )
            )
    )
}

/**
 * BottomShadow turned sideways: full height, fading from its left edge to transparent on the
 * right.
 */
@Composable
fun EndShadow(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.background,
    alpha: Float = 0.08f,
    width: Dp = 4.dp,
) {
    Spacer(
        modifier = modifier
            .width(width)
            .fillMaxHeight()
            .background(
                Brush.horizontalGradient(
                    listOf(
                        color.copy(alpha = alpha),
                        Color.Transparent
                    )
                )
            )
    )
}

/**
 * Draws behind the content in two passes. The first is a transparent rounded rectangle that
 * carries only the framework shadow layer. The second is the opaque background rectangle on top,
 * which hides the shadow inside the shape so only the blurred rim and any offset part show.
 */
fun Modifier.advancedBackground(
    backgroundColor: Color = Color.White,
    shadowColor: Color = Color.Black,
    shadowAlpha: Float = 0.10f,
    cornerRadius: Dp = 0.dp,
    blurRadius: Dp = 4.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp,
) = this.drawBehind {
    val shadowPaint = Paint().apply {
        asFrameworkPaint().apply {
            // A transparent fill keeps this pass from painting anything but the shadow; dp values
            // become pixels here, e.g. blurRadius 4.dp at density 2 gives 8px.
            color = Color.Transparent.toArgb()
            setShadowLayer(
                blurRadius.toPx(),
                offsetX.toPx(),
                offsetY.toPx(),
                shadowColor.copy(alpha = shadowAlpha).toArgb()
            )
        }
    }
    drawContext.canvas.drawRoundRect(
        0f,
        0f,
        size.width,
        size.height,
        cornerRadius.toPx(),
        cornerRadius.toPx(),
        shadowPaint,
    )

    val backgroundPaint = Paint().apply {
        color = backgroundColor
    }
    drawContext.canvas.drawRoundRect(
        0f,
        0f,
        size.width,
        size.height,
        cornerRadius.toPx(),
        cornerRadius.toPx(),
        backgroundPaint
    )
}

/**
 * Draws after the content, in a strip directly below the node's bounds, with spread scaled by
 * density like dp, e.g. spread 4 at density 3 gives a 12px strip.
 */
fun Modifier.bottomShadow(
    color: Color? = null,
    spread: Float = 4f,
    alpha: Float = 0.08f
) = composed {
    val shadowColor = color ?: MaterialTheme.colors.background
    drawWithContent {
        drawContent()
        val space = spread * density

        drawRect(
            brush =
                Brush.verticalGradient(
                    colors =
                        listOf(
                            shadowColor.copy(alpha = alpha),
                            Color.Transparent
                        ),
                    startY = size.height,
                    endY = size.height + space
                ),
            topLeft = Offset(x = 0f, y = size.height),
            size = Size(width = size.width, height = space)
        )
    }
}

/**
 * Applies advancedBackground with the theme's surface and onSurface colors; composed is needed
 * because MaterialTheme and dimensionResource are read in composition.
 */
fun Modifier.dialogBackground() = composed {
    advancedBackground(
        backgroundColor = MaterialTheme.colors.surface,
        shadowColor = MaterialTheme.colors.onSurface,
        shadowAlpha = 0.25f,
        cornerRadius = dimensionResource(R.dimen.space_x3),
        blurRadius = 8.dp
    )
}

/**
 * Mirrors bottomShadow: the strip spans from -space to 0 above the node and fades from transparent
 * at the top to the tinted color at the node's top edge.
 */
fun Modifier.topShadow(
    color: Color? = null,
    spread: Float = 4f,
    alpha: Float = 0.08f
) = composed {
    val shadowColor = color ?: MaterialTheme.colors.background
    drawWithContent {
        drawContent()
        val space = spread * density

        drawRect(
            brush =
                Brush.verticalGradient(
                    colors =
                        listOf(Color.Transparent,
                            shadowColor.copy(alpha = alpha)),
                    startY = -space,
                    endY = 0f
                ),
            topLeft = Offset(x = 0f, y = -space),
            size = Size(width = size.width, height = space)
        )
    }
}
