/*
 * Passes each lifecycle event to the lambda currently held in a Compose State. It reads
 * state.value on every event, so a replaced handler takes effect without registering the observer
 * again.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class EventObserver(
    private val state: State<(owner: LifecycleOwner, event: Event) -> Unit>
) : LifecycleEventObserver {

    override fun onStateChanged(owner: LifecycleOwner, event: Event) {
        state.value.invoke(owner, event)
    }
}
