/*
 * Two modifiers that draw a half-dp line in the theme's outlineVariant colour behind the content,
 * one along the top edge and one along the bottom.
 */
package components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

/** A thin line along the top edge. */
@Composable
fun Modifier.topBorder(): Modifier {
    // Read during composition, because the drawBehind lambda is not composable and cannot access
    // MaterialTheme itself.
    val color = MaterialTheme.colorScheme.outlineVariant
    return drawBehind { drawLine(color, Offset.Zero, Offset(size.width, 0f), 0.5.dp.toPx()) }
}

/** A thin line along the bottom edge. */
@Composable
fun Modifier.bottomBorder(): Modifier {
    val color = MaterialTheme.colorScheme.outlineVariant
    return drawBehind { drawLine(color, Offset(0f, size.height), Offset(size.width, size.height), 0.5.dp.toPx()) }
}
