/*
 * Chooses light or dark colours from the theme setting and gives them to both Material 2 and
 * Material 3 components. A single Material 2 Colors is built from the default light or dark set,
 * and the Material 3 scheme copies its entries so both libraries agree. The ripple fallback flags
 * are set around both themes so the ripple theme used elsewhere in the app still applies.
 * isDarkTheme reads back the lightness of the colours in effect.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.material3.MaterialTheme as Material3Theme

/** Background and surface of the dark theme; the resources hold only the light colours. */
private val DarkBackground = Color(0xFF121212)

/**
 * Sets up the Material (2 and 3) colours of the app for the chosen [theme]: SYSTEM follows the
 * device's dark mode, LIGHT and DARK force one. On this app's colours the "on primary" colour is
 * the one used for toolbar icons and titles, so it is the text colour of the theme.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun AppTheme(theme: app.settings.Theme, content: @Composable () -> Unit) {
    // SYSTEM reads the device setting on every recomposition, so the colours follow a change of
    // dark mode while the screen is shown.
    val dark = when (theme) {
        app.settings.Theme.SYSTEM -> isSystemInDarkTheme()
        app.settings.Theme.LIGHT -> false
        app.settings.Theme.DARK -> true
    }
    // Primary, primaryVariant and secondary all take this one resource colour.
    val accent = colorResource(R.color.button_enabled_background)
    val background = if (dark) DarkBackground else colorResource(R.color.theme_background)
    val text = if (dark) Color.White else Color.Black
    // copy keeps isLight from the base set, false for darkColors and true for lightColors, and
    // isDarkTheme relies on that.
    val colors = (if (dark) darkColors() else lightColors()).copy(
        primary = accent,
        primaryVariant = accent,
        secondary = accent,
        background = background,
        surface = background,
        error = colorResource(R.color.ga_red),
        onPrimary = text,
        onSecondary = Color.White,
        onBackground = text,
        onSurface = text,
    )
    // Material3 components get the same colours.
    val colorScheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = colors.primary,
        onPrimary = colors.onPrimary,
        secondary = colors.secondary,
        background = colors.background,
        onBackground = colors.onBackground,
        surface = colors.surface,
        onSurface = colors.onSurface,
        error = colors.error,
    )
    // The app's ripples are set through LocalRippleTheme (no ripple, custom colours), which
    // Material 1.7 / Material3 1.3 components and clickables only read in the fallback mode.
    CompositionLocalProvider(
        androidx.compose.material.LocalUseFallbackRippleImplementation provides true,
        androidx.compose.material3.LocalUseFallbackRippleImplementation provides true,
    ) {
        // Material 2 is outermost, so content inside reads both MaterialTheme.colors and the
        // Material 3 colour scheme.
        MaterialTheme(colors = colors) {
            Material3Theme(colorScheme = colorScheme, content = content)
        }
    }
}

/** Whether the colours in effect are the dark ones (set by [AppTheme]). */
@Composable
fun isDarkTheme(): Boolean = !MaterialTheme.colors.isLight
