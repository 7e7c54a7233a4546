/*
 * Builds the main screen from the view model's UI state, which decides which tabs exist and
 * whether the news badge shows. A saved route state, fed by a listener on the nav controller,
 * marks the selected tab. The same controller drives the NavHost, the bottom bar and the deep-link
 * handling.
 */
package de.peltetro.lookup

import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import ui.common.DeepLinksConsumer

/**
 * The main window: the tabs' navigation graph above a bottom bar with one button per tab. The
 * activation codes tab shows only where activation codes are available; the news button carries
 * a badge while there is unread news. Deep links are turned into navigation and dialogs here.
 */
@Composable
fun MainScreen() {
    val viewModel: MainScreenViewModel = viewModel()
    // Each new UI state recomposes the screen, so the tab list and the badge follow it without any
    // further wiring.
    val state by viewModel.uiStateFlow.collectAsStateLifecycleAware()
    val navController = rememberNavController()
    // rememberSaveable keeps the current route across configuration changes, so the selected tab
    // does not reset to the start destination.
    val routeState = rememberSaveable(init = DefaultNavRouteStateInitializer)

    // Keyed on the controller, so the listener is registered once per controller rather than on
    // every recomposition.
    DisposableEffect(navController) {
        val listener = DestinationChangeListener(routeState)
        navController.addOnDestinationChangedListener(listener)
        NavControllerListenerDisposable(navController, listener)
    }

    // Rebuilt on each recomposition in a fixed order. For example, with supportsActivationCodes
    // false the bar shows four buttons: Library, News, Menu and Account.
    val tabs = buildList {
        add(MainTab.LibraryTab)
        if (state.supportsActivationCodes) add(MainTab.KeyTab)
        add(MainTab.NewsTab)
        add(MainTab.MenuTab)
        add(MainTab.AccountTab)
    }

    Scaffold(
        bottomBar = {
            BottomNavigation(backgroundColor = MaterialTheme.colors.surface) {
                // The highlighted button is chosen by comparing each tab against the route held in
                // routeState, not against the controller directly.
                BottomNavItemsBuilder(
                    items = tabs,
                    currentRoute = routeState.value.currentRoute,
                    showNews = state.showNewsBadge,
                    navController = navController,
                    hasNews = state.showNewsBadge,
                ).run { renderNavItems() }
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = MainTab.LibraryTab.route,
            modifier = Modifier.padding(padding),
            builder = NavHostContentLambda(Modifier, navController, 0),
        )
    }

    // Gets the same view model and controller as the screen, so deep links navigate the same graph
    // the bottom bar uses.
    DeepLinksConsumer(viewModel, navController)
    // The reading statistics stored since the last start are sent each time the app comes to the front
    OnLifecycleEvent { _, event -> if (event == Lifecycle.Event.ON_START) viewModel.sendStatisticsData() }
}
