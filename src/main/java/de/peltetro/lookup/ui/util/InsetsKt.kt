/*
 * Reports whether the keyboard is showing by checking for a positive bottom IME inset in pixels.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity

val WindowInsets.Companion.isImeVisible: Boolean
    @Composable
    get() {
        val density = LocalDensity.current
        val ime = ime
        // derivedStateOf makes readers recompose only when this boolean flips, not on every inset
        // change.
        return remember { derivedStateOf { ime.getBottom(density) > 0 } }.value
    }
