package de.peltetro.lookup.ui.util

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.launch

@Composable
fun BackPressHandler(
    dispatcher: OnBackPressedDispatcher? =
        LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher,
    onBackPressed: () -> Unit
) {
    // Keeps the latest lambda, so the remembered callback below never has to be recreated when the
    // caller recomposes with a new one.
    val currentOnBackPressed by rememberUpdatedState(onBackPressed)

    // Created once per composition; it calls through to the newest lambda, so its registration
    // with the dispatcher stays valid.
    val backPressedCallback = remember {
        BackPressCallback(currentOnBackPressed = { currentOnBackPressed() })
    }

    // Re-registers only when the dispatcher changes; with a null dispatcher nothing is added, and
    // dispose still removes the callback.
    DisposableEffect(key1 = dispatcher) {
        dispatcher?.addCallback(backPressedCallback)

        BackPressDisposable(backPressedCallback)
    }
}

@Composable
fun OnBackgroundEvent(onBackground: () -> Unit) {
    val scope = rememberCoroutineScope()

    OnLifecycleEvent { _, event ->
        when (event) {
            Event.ON_STOP -> {
                // The callback runs in a coroutine tied to this composition, so it is cancelled
                // once the composable leaves.
                scope.launch {
                    onBackground()
                }
            }
            else -> {
                // ignore other lifecycle events
            }
        }
    }
}

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Event) -> Unit) {
    // Safely update the current lambda when a new one is provided
    val eventHandler = rememberUpdatedState(onEvent)
    // The effect is keyed on the owner, so a new owner removes the old observer before adding one
    // to the new lifecycle.
    val lifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)
    // If `lifecycleOwner` changes, dispose and reset the effect
    DisposableEffect(lifecycleOwner) {
        // Create an observer that triggers our remembered callback
        // for the new Lifecycle event
        val observer = EventObserver(state = eventHandler)
        // Add the observer to the lifecycle
        val lifecycle = lifecycleOwner.lifecycle
        lifecycle.addObserver(observer)
        // When the effect leaves the Composition, remove the observer
        ObserverDisposable(lifecycle, observer)
    }
}
