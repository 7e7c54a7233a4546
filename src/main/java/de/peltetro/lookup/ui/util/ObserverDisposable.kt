/*
 * A Compose effect result that removes the observer from its Lifecycle when the effect is
 * disposed.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class ObserverDisposable(
    private val observable: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        observable.removeObserver(observer)
    }
}
