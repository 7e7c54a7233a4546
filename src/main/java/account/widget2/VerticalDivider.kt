/*
 * Draws a vertical line that fills the parent's height, using a Material Divider sized to the
 * given thickness as its width.
 */
package account.widget2

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun VerticalDivider(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.onBackground
        .copy(alpha = 0.5f),
    thickness: Dp = 0.5.dp
) {
    // The thickness is applied as the width and combined with fillMaxHeight, which stands the
    // Divider upright. The default of 0.5.dp gives a hairline.
    Divider(
        modifier = modifier.fillMaxHeight().width(thickness),
        color = color
    )
}
