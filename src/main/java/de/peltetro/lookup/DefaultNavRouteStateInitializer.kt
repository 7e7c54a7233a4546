/*
 * Creates a new observable route state holding a default RouteState each time it is invoked.
 */
package de.peltetro.lookup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DefaultNavRouteStateInitializer : () -> MutableState<RouteState> {
    override fun invoke(): MutableState<RouteState> = mutableStateOf(RouteState())
}
