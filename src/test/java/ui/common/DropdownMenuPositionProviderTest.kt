/*
 * Places a 100 by 200 menu in a 400 by 800 window with a (10dp, 5dp) offset at density 1, so one
 * dp equals one pixel. place() also checks that the callback reports the menu's rectangle at
 * exactly the returned position.
 */
package ui.common

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

class DropdownMenuPositionProviderTest {
    private val window = IntSize(400, 800)
    private val menu = IntSize(100, 200)
    private fun place(anchor: IntRect, direction: LayoutDirection = LayoutDirection.Ltr): IntOffset {
        var reported: IntRect? = null
        val offset = DropdownMenuPositionProvider(DpOffset(10.dp, 5.dp), Density(1f)) { _, m -> reported = m }
            .calculatePosition(anchor, window, direction, menu)
        assertEquals(IntRect(offset.x, offset.y, offset.x + menu.width, offset.y + menu.height), reported)
        return offset
    }

    @Test
    fun menuOpensAtTheAnchorStartAndBelowItsTopWhenItFits() {
        // Start alignment gives 50 + 10 = 60, and below the anchor's top gives 100 + 5 = 105.
        assertEquals(IntOffset(60, 105), place(IntRect(50, 100, 90, 140)))
    }

    /**
     * At the start, 300 + 10 + 100 = 410 passes the 400 width, so the menu ends at the anchor's
     * end: 350 - 10 - 100 = 240. Downwards, 650 + 5 + 200 = 855 passes 800, so the menu ends above
     * the anchor's bottom: 700 - 5 - 200 = 495. In Rtl, the anchor's end gives the same x of 240
     * without any need to fit.
     */
    @Test
    fun menuMovesToTheAnchorEndOrAboveWhenTheWindowEdgeIsNear() {
        // too close to the right edge for start alignment, too low for opening downwards
        assertEquals(IntOffset(240, 495), place(IntRect(300, 650, 350, 700)))
        // right to left starts at the anchor's end
        assertEquals(IntOffset(240, 105), place(IntRect(300, 100, 350, 140), LayoutDirection.Rtl))
    }
}
