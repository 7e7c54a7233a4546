/*
 * Holds two fixed composable lambdas. lambda2 draws a full-width surface in the theme's surface
 * color, and its content is lambda1, which shows MainScreen.
 */
package de.peltetro.lookup

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsMainActivityKt {
    val lambda1: @Composable () -> Unit = {
        MainScreen()
    }

    val lambda2: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colors.surface,
            content = lambda1,
        )
    }
}
