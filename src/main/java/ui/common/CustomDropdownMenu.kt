/*
 * Shows a dropdown menu in a focusable popup that the position provider places against its anchor
 * with an offset. The popup's content is a scrollable column on an elevated surface, as wide as
 * its widest item. A separate ripple theme gives menu items a default ripple in the surface's
 * content colour. That ripple only takes effect through the fallback flags set by AppTheme, which
 * is why the deprecation suppression is needed here.
 */
@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme

package ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/** Margin the menu keeps to the top and bottom window edges, as Material's dropdown menu does. */
fun getMenuMinHeight(): Dp = 48.dp

/**
 * A dropdown menu placed by [DropdownMenuPositionProvider]: next to its anchor (the composable it
 * is called in), kept inside the window. Shown only while [expanded]; a tap outside or back calls
 * [onDismissRequest].
 */
@Composable
fun CustomDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning composes no popup, so closing removes the menu and the scroll position resets on
    // the next opening.
    if (!expanded) return
    // Read here so the provider can convert the dp offset to pixels.
    val density = LocalDensity.current
    Popup(
        popupPositionProvider = DropdownMenuPositionProvider(offset, density) { _, _ -> },
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(elevation = 8.dp, shape = MaterialTheme.shapes.medium) {
            Column(
                modifier = modifier
                    .width(IntrinsicSize.Max)
                    .verticalScroll(rememberScrollState()),
                content = content,
            )
        }
    }
}

/** Ripple of dropdown items: the default ripple in the surface's content colour. */
object DropdownItemRippleTheme : RippleTheme {

    @Composable
    override fun defaultColor() =
        RippleTheme.defaultRippleColor(MaterialTheme.colors.onSurface, MaterialTheme.colors.isLight)

    @Composable
    override fun rippleAlpha(): RippleAlpha =
        RippleTheme.defaultRippleAlpha(MaterialTheme.colors.onSurface, MaterialTheme.colors.isLight)
}
