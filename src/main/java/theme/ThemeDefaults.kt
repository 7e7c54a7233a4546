/*
 * Exposes the Theme composition local, which falls back to one shared default theme when none is
 * provided.
 */
package theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

private val ThemeLocal: ProvidableCompositionLocal<Theme> = compositionLocalOf { getDefaultTheme() }

fun getThemeLocal(): ProvidableCompositionLocal<Theme> = ThemeLocal

private val accentColor = Color(0xFF4286F4)
private val defaultTheme = Theme(
    primaryAccent = accentColor,
    secondaryAccent = accentColor.copy(alpha = 0.4f),
    background = null,
)

fun getDefaultTheme(): Theme {
    return defaultTheme
}
