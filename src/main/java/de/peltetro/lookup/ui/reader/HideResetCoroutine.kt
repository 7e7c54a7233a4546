/*
 * Clears the pending URI once the bottom sheet's current value is Hidden. It runs as a suspend
 * block, and its scope argument is unused.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import kotlinx.coroutines.CoroutineScope

internal class HideResetCoroutine(private val sheetState: ModalBottomSheetState, private val pendingUri: MutableState<String?>) :
    suspend (CoroutineScope) -> Unit {

    public override suspend operator fun invoke(scope: CoroutineScope) {
        // Any other sheet value leaves pendingUri as it is.
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
            pendingUri.value = null
        }
    }
}
