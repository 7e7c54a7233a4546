package de.peltetro.lookup.ui.util

import a1.q1_2
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable

/**
 * A ripple theme with every alpha at zero, so pressing, hovering, focusing or dragging draws no
 * ripple.
 */
object NoRippleTheme : RippleTheme {

    @Composable
    override fun defaultColor() = q1_2.b.e()

    @Composable
    override fun rippleAlpha() = RippleAlpha(
        draggedAlpha = 0f,
        focusedAlpha = 0f,
        hoveredAlpha = 0f,
        pressedAlpha = 0f,
    )
}
