package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import e0.m1_2
import e0.n1_2
import kotlinx.coroutines.CoroutineScope

internal class HideResetCoroutine(private val sheetState: m1_2, private val pendingUri: MutableState<String?>) :
    suspend (CoroutineScope) -> Unit {

    public override suspend operator fun invoke(scope: CoroutineScope) {
        // Clears the pending URI only once the sheet has reached Hidden; any other sheet state
        // leaves it untouched.
        if (sheetState.f() === n1_2.Hidden) {
            invokeSetPendingUri(pendingUri, null)
        }
    }
}
