/*
 * Renders one bottom navigation item in a row and hands the icon and optional badge to the icon
 * content class. The theme's primary color marks the selected state and onPrimary the unselected
 * one.
 */
package de.peltetro.lookup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Represents an individual navigation item button content.
 */
internal class BottomNavItemButton(
    private val selected: Boolean,
    private val tab: MainTab,
    private val showBadge: Boolean,
    private val onClick: () -> Unit,
) {
    @Composable
    fun RowScope.renderNavItemButton() {
        // The click handler is passed through unchanged, so the caller decides whether a click
        // navigates.
        BottomNavigationItem(
            selected = selected,
            onClick = onClick,
            icon = { BottomNavItemIconContent(selected = selected, tab = tab, showBadge = showBadge).renderNavItemIcon() },
            selectedContentColor = MaterialTheme.colors.primary,
            unselectedContentColor = MaterialTheme.colors.onPrimary,
        )
    }
}
