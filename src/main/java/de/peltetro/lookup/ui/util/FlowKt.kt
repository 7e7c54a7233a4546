/*
 * Collects flows into Compose state only while the lifecycle owner is at least STARTED.
 * rememberFlow wraps the flow once for each flow and owner pair. Both collect functions read that
 * wrapper through collectAsState, and the StateFlow variant seeds it with the flow's current
 * value.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The bound T : R lets a flow of a subtype be exposed as State of a supertype.
 */
@Composable
fun <T : R, R> Flow<T>.collectAsStateLifecycleAware(
    initialValue: R,
    context: CoroutineContext = EmptyCoroutineContext,
): State<R> {
    val lifecycleAwareFlow = rememberFlow(this)
    val flowAsState =
        lifecycleAwareFlow
            .collectAsState(
                initial = initialValue,
                context = context,
            )
    return flowAsState
}

@Composable
fun <T> StateFlow<T>.collectAsStateLifecycleAware(
    context: CoroutineContext = EmptyCoroutineContext,
): State<T> = collectAsStateLifecycleAware(initialValue = value, context = context)

@Composable
fun <T> rememberFlow(
    flow: Flow<T>,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
): Flow<T> {
    val lifecycleAwareFlow =
        remember(flow, lifecycleOwner) {
            flow
                .flowWithLifecycle(
                    lifecycleOwner.lifecycle,
                    minActiveState = Lifecycle.State.STARTED,
                )
        }
    return lifecycleAwareFlow
}
