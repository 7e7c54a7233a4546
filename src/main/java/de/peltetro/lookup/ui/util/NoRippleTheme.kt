/*
 * Turns off ripple feedback by giving every interaction state an alpha of zero, so the unspecified
 * colour is never visibly drawn.
 */
@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme

package de.peltetro.lookup.ui.util

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object NoRippleTheme : RippleTheme {

    @Composable
    override fun defaultColor() = Color.Unspecified

    @Composable
    override fun rippleAlpha() = RippleAlpha(
        draggedAlpha = 0f,
        focusedAlpha = 0f,
        hoveredAlpha = 0f,
        pressedAlpha = 0f,
    )
}
