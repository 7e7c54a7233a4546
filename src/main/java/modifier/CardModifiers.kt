package modifier

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp

/** A shadow of [elevation] under the element. */
fun Modifier.elevated(elevation: Dp): Modifier = shadow(elevation)

/** The card's surface colour behind the element. */
fun Modifier.cardBackground(): Modifier = composed { background(MaterialTheme.colors.surface) }
