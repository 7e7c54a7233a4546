/*
 * Shows the system bars and resets their default behavior when the owning DisposableEffect leaves
 * composition, reversing ImmersiveMode.
 */
package app.ui.immersive

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class InsetsRestoreEffect(
    private val insets: WindowInsetsControllerCompat,
) : DisposableEffectResult {
    override fun dispose() {
        insets.show(WindowInsetsCompat.Type.systemBars())
        insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
    }
}
