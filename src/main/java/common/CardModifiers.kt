package common

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/** A card's raised look: a small shadow around the content. */
fun Modifier.cardShadow(): Modifier = shadow(2.dp, RoundedCornerShape(4.dp))

/** A card's thin outline. */
@Composable
fun Modifier.cardBorder(): Modifier = border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(4.dp))
