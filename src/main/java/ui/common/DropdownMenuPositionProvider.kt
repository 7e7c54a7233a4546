/*
 * Positions a popup menu against its anchor by trying candidate x and y offsets in a fixed order
 * and keeping the first that fits the window. Vertically, a minimum-height margin must stay free
 * at both the top and the bottom. The anchor bounds and the resulting menu bounds are reported
 * through the callback before the offset is returned.
 */
package ui.common

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.max

data class DropdownMenuPositionProvider(
    private val contentOffset: DpOffset,
    private val density: Density,
    private val onPositionCalculated: (IntRect, IntRect) -> Unit,
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Pixel margin that a vertical candidate must leave free above and below the menu.
        val minHeight = with(density) { getMenuMinHeight().roundToPx() }
        val horizontalOffset = with(density) { contentOffset.x.roundToPx() }
        val verticalOffset = with(density) { contentOffset.y.roundToPx() }
        val leftTarget = anchorBounds.left + horizontalOffset
        // Aligns the menu's right edge with the anchor's right edge, moved inward by the
        // horizontal offset.
        val rightTarget = anchorBounds.right - horizontalOffset - popupContentSize.width
        val rightFallback = windowSize.width - popupContentSize.width
        // Fallback if no candidate fits, for example when the menu is wider than the window.
        var x = rightTarget
        // Example in Ltr with window width 1000, menu width 300, anchor 800..950 and offset 0:
        // leftTarget 800 ends at 1100 and fails, so rightTarget 650 is taken.
        val candidatesX = if (layoutDirection == LayoutDirection.Ltr) {
            listOf(leftTarget, rightTarget, if (anchorBounds.left < 0) 0 else rightFallback)
        } else {
            listOf(rightTarget, leftTarget, if (anchorBounds.right <= windowSize.width) 0 else rightFallback)
        }
        for (candidate in candidatesX) {
            if (candidate >= 0 && candidate + popupContentSize.width <= windowSize.width) {
                x = candidate
                break
            }
        }
        val bottomEdge = anchorBounds.bottom
        val topTarget = bottomEdge - verticalOffset - popupContentSize.height
        // Kept if no candidate clears both margins.
        var y = topTarget
        // Order: top at anchor top plus offset, then bottom at anchor bottom, then centred on the
        // anchor bottom, then pinned to the bottom margin. Example with window height 2000, margin
        // 48, menu 600 and anchor 1500..1560: 1500 ends at 2100, past 1952, so 960 is used.
        val candidatesY = listOf(
            max(anchorBounds.top + verticalOffset, minHeight),
            topTarget,
            bottomEdge - popupContentSize.height / 2,
            windowSize.height - popupContentSize.height - minHeight,
        )
        for (candidate in candidatesY) {
            if (candidate >= minHeight &&
                candidate + popupContentSize.height <= windowSize.height - minHeight
            ) {
                y = candidate
                break
            }
        }
        // Bounds of the menu at the chosen position
        val menuBounds = IntRect(
            left = x,
            top = y,
            right = x + popupContentSize.width,
            bottom = y + popupContentSize.height,
        )
        // Both rectangles use the same window pixel coordinates that calculatePosition receives.
        onPositionCalculated(anchorBounds, menuBounds)
        return IntOffset(x, y)
    }

}
