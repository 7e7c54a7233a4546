/*
 * Draws a bordered, rounded segmented control: a row of tappable items built by a caller lambda,
 * separated by thin vertical dividers, with one item highlighted. Selection state lives with the
 * caller, which passes selectedIndex and updates it from onItemClick; the switch itself keeps no
 * state.
 */
@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme

package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import de.peltetro.lookup.ui.util.NoRippleTheme
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * itemModifier is applied to every item, for example to give each a width. A selectedIndex outside
 * 0 until itemCount highlights no item, and an itemCount of zero draws an empty bordered surface.
 */
@Composable
fun MultipleSwitch(
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,

    itemCount: Int,
    selectedIndex: Int,

    onItemClick: (Int) -> Unit,
    itemBuilder: @Composable (Int) -> Unit) {

    Surface(
        modifier = modifier.border(
            width = 1.dp,
            color = colorResource(R.color.multiple_switch_border),
            shape = RoundedCornerShape(dimensionResource(R.dimen.box_corner_radius))
        ),
        elevation = 0.dp,
    ) {
        Row {
            // With itemCount 3 this yields item 0, divider, item 1, divider, item 2, because a
            // divider only precedes items after the first.
            for (i in 0 ..< itemCount) {
                if (i > 0) {
                    VerticalDivider()
                }

                ItemButton(
                    modifier = itemModifier,
                    selected = i == selectedIndex,
                    onClick = { onItemClick(i) }
                ) {
                    itemBuilder(i)
                }
            }
        }
    }
}

@Composable
private fun ItemButton(modifier: Modifier, selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    // Only each item gets NoRippleTheme as its ripple theme, so the click indication differs from
    // the surrounding theme while the background colour shows the selection.
    CompositionLocalProvider(LocalRippleTheme provides NoRippleTheme) {
        val color = if (selected) {
            colorResource(R.color.multiple_switch_active)
        } else {
            colorResource(R.color.multiple_switch_inactive)
        }
        
        // fillMaxHeight stretches each item and divider to the row's height, so item backgrounds
        // fill the switch between the dividers.
        Box(
            modifier = modifier
                .fillMaxHeight()
                .background(color)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center) {
            content()
        }
    }
}

@Composable
private fun VerticalDivider() {
    Divider(
        modifier = Modifier
            .width(1.dp)
            .fillMaxHeight(),
        color = colorResource(R.color.multiple_switch_border)
    )
}
