@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme

package de.peltetro.lookup.ui.util

import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the ripple colour is customised; alpha uses the defaults for light content on a dark
 * background.
 */
class CustomRippleTheme(private val color: Color) : RippleTheme {

    @Composable
    override fun defaultColor() = RippleTheme.defaultRippleColor(color, true)

    @Composable
    override fun rippleAlpha() = RippleTheme.defaultRippleAlpha(Color.Black, true)
}
