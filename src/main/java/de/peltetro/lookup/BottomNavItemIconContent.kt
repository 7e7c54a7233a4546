/*
 * Draws a bottom navigation icon that switches between a filled and an outline drawable with the
 * selection state, and can overlay a small dot badge. The icon and the badge share one centered
 * Box, so the badge is aligned within the same bounds as the icon. The two use opposite colors: a
 * selected icon is tinted primary while its badge uses onPrimary, and the reverse holds when
 * unselected, so the dot contrasts with the icon.
 */
package de.peltetro.lookup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.selectedIconBackground
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Renders the icon of a bottom navigation item, with an optional badge.
 */
internal class BottomNavItemIconContent(
    private val selected: Boolean,
    private val tab: MainTab,
    private val showBadge: Boolean,
) {
    @Composable
    fun renderNavItemIcon() {
        Box(
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false
        ) {
            // Only a selected icon gets the extra background modifier; an unselected icon uses the
            // plain Modifier.
            val iconModifier = if (selected) {
                Modifier.selectedIconBackground()
            } else {
                Modifier
            }
            Icon(
                painter = if (selected) {
                    painterResource(id = tab.iconFilled)
                } else {
                    painterResource(id = tab.iconOutline)
                },
                contentDescription = null,
                modifier = iconModifier,
                tint = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.onPrimary
            )
            // The badge is emitted after the icon, so it is stacked on top of it in the Box.
            if (showBadge) {
                renderBadge(selected = selected)
            }
        }
    }

    @Composable
    private fun BoxScope.renderBadge(selected: Boolean) {
        Spacer(
            // small round dot at the top-end corner of the icon
            modifier = Modifier
                .offset(x = (-4).dp, y = 2.dp)
                .size(dimensionResource(id = R.dimen.badge_size))
                .clip(CircleShape)
                .background(if (selected) MaterialTheme.colors.onPrimary else MaterialTheme.colors.primary)
                .align(Alignment.TopEnd)
        )
    }
}
