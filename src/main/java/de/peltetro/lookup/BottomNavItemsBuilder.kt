@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme
package de.peltetro.lookup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavController
import de.peltetro.lookup.ui.util.NoRippleTheme

/**
 * Builds each navigation item for the bottom navigation row.
 */
internal class BottomNavItemsBuilder(
    private val items: List<MainTab>,
    private val currentRoute: String?,
    private val showNews: Boolean,
    private val navController: NavController,
    private val hasNews: Boolean,
) {
    @Composable
    fun RowScope.renderNavItems() {
        // Selection uses a prefix match, so routes carrying arguments or sub-paths under a tab's
        // route still highlight that tab.
        items.forEachIndexed { _, tab ->
            val selected = currentRoute?.startsWith(tab.route) == true
            // Only the tab whose route is exactly "news" can show a badge, and only while showNews
            // and hasNews are true.
            val showBadge = tab.route == "news" && showNews && hasNews

            // disable the ripple for bottom nav items
            CompositionLocalProvider(LocalRippleTheme provides NoRippleTheme) {
                BottomNavItemButton(
                    selected = selected,
                    tab = tab,
                    showBadge = showBadge,
                    onClick = {
                        if (currentRoute != tab.route) {
                            // Navigation is skipped when the exact route is already current;
                            // launchSingleTop also stops a second copy of the tab's destination
                            // being stacked on top.
                            navController.navigate(tab.route) {
                                launchSingleTop = true
                            }
                        }
                    },
                ).run { renderNavItemButton() }
            }
        }
    }
}
