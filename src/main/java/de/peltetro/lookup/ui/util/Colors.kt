/*
 * Theme-aware colour helpers for Compose. Alpha is chosen by whether the system is in dark theme;
 * the primary background uses 0.25 in dark and 0.1 in light. Enabled text fields get primary at
 * 0.1 alpha, and disabled ones get Color.Unspecified.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object Colors {

    @Composable
    fun colorWithAlpha(color: Color, lightAlpha: Float, darkAlpha: Float) =
        color
            .copy(alpha = if (isSystemInDarkTheme()) darkAlpha else lightAlpha)

    @Composable
    fun primaryBackgroundColorWithAlpha() =
        MaterialTheme.colors.primary
            .copy(alpha = if (isSystemInDarkTheme()) .25f else .1f)

    @Composable
    fun textFieldBackground(enabled: Boolean) = if (enabled) {
        MaterialTheme.colors.primary.copy(alpha = .1f)
    } else {
        Color.Unspecified
    }
}
