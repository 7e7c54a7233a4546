/*
 * Places a box resized by a factor of 2 in zoom mode inside a 100 dp square and checks its
 * unclipped bounds.
 */
package app.video.scaling

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoResizeTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun zoomCentersAWideVideoAndCutsBothSides() {
        rule.setContent {
            Box(Modifier.size(100.dp)) {
                Box(Modifier.resizeModifier(2f, ScalingMode.Zoom).testTag("video"))
            }
        }
        // Unclipped bounds are needed because the box overflows its parent; clipped bounds would
        // stop at the square's edges.
        val bounds = rule.onNodeWithTag("video").getUnclippedBoundsInRoot()
        assertEquals(200f, (bounds.right - bounds.left).value, 0.5f)
        assertEquals(100f, (bounds.bottom - bounds.top).value, 0.5f)
        // Height fills 100 and width is 2 × 100 = 200. Centring leaves (100 − 200) / 2 = −50 on
        // the left, cutting 50 dp from each side, and the 0.5 tolerance absorbs rounding.
        assertEquals(-50f, bounds.left.value, 0.5f)
    }
}
