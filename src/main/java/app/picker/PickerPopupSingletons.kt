/*
 * Holds two empty composable lambdas, shared so callers reuse one instance each.
 */
package app.picker

import androidx.compose.runtime.Composable

object PickerPopupSingletons {
    val pickerLambda1: @Composable () -> Unit = { }
    val pickerLambda2: @Composable () -> Unit = { }
}
