package de.peltetro.lookup

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import androidx.navigation.NavDestination

internal class DestinationChangeListener(
    private val state: MutableState<RouteState>,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // The old current route is read before the state is overwritten, so it becomes
        // lastRoute in the new value.
        val previousRoute = state.value.currentRoute
        // Writing a new RouteState triggers recomposition of readers; destination.route may be
        // null.
        state.value = RouteState(currentRoute = destination.route, lastRoute = previousRoute)
    }
}
