package theme

import androidx.compose.ui.graphics.Color

/**
 * Accent colours of a theme; a null background leaves the background to the consumer.
 */
data class Theme(
    val primaryAccent: Color,
    val secondaryAccent: Color,
    val background: Color?,
)
