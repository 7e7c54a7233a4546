/*
 * Hides the system bars while this composable stays in composition and shows them again when it
 * leaves; the Unit-keyed effect runs once, and its InsetsRestoreEffect undoes the change on
 * disposal.
 */
package app.ui.immersive

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

@Composable
fun ImmersiveMode() {
    // Throws ClassCastException if the local context is not an Activity.
    val activity = LocalContext.current as Activity
    val insets =
        WindowCompat.getInsetsController(
            activity.window,
            activity.window.decorView,
        )
    DisposableEffect(Unit) {
        insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insets.hide(WindowInsetsCompat.Type.systemBars())
        InsetsRestoreEffect(insets)
    }
}
