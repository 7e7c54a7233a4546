/*
 * A Compose effect result that removes its back-press callback from the dispatcher when the effect
 * is disposed.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.DisposableEffectResult

class BackPressDisposable(private val callback: BackPressCallback) : DisposableEffectResult {

    override fun dispose() {
        callback.remove()
    }
}
