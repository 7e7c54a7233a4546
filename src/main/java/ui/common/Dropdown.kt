/*
 * Builds dropdown menu entries: each item is a full-width clickable row whose text fills the
 * remaining width and is followed by an optional trailing icon. DeleteDropdown is a ready-made
 * menu holding one such item, and that item's click runs the delete callback and then the dismiss
 * callback. Every item sets its own ripple theme, so the press feedback applies only within that
 * row.
 */
@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme

package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Text and icon default to the shared delete string and drawable, looked up when the caller omits
 * them; passing null for icon gives a text-only row, while expanded, offset and onDismiss go to
 * CustomDropdownMenu unchanged.
 */
@Composable
fun DeleteDropdown(
    expanded: Boolean,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    text: String = stringResource(R.string.common_delete),
    icon: Painter? = painterResource(R.drawable.ic_delete),
    onDismiss: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    CustomDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.background(MaterialTheme.colors.surface),
        offset = offset,
    ) {
        DropdownItem(
            text = text,
            icon = icon,
            onClick = remember(onDeleteClick, onDismiss) {
                {
                    onDeleteClick()
                    // Dismissing after the delete callback closes the menu itself, so
                    // onDeleteClick never has to close it.
                    onDismiss()
                }
            },
        )
    }
}

@Composable
fun DropdownItem(
    modifier: Modifier = Modifier,
    text: String,
    icon: Painter? = null,
    textColor: Color = MaterialTheme.colors.onSurface,
    onClick: () -> Unit,
) {
    // Provided only around this row, so the clickable below picks up DropdownItemRippleTheme
    // without changing the theme for anything outside the item.
    CompositionLocalProvider(
        LocalRippleTheme provides DropdownItemRippleTheme,
    ) {
        // Padding comes after clickable, so the touch and ripple area includes the padding; the
        // minimum height keeps short single-line rows at the dimension-resource height.
        Row(
            modifier = modifier
                .defaultMinSize(minHeight = dimensionResource(R.dimen.dropdown_item_min_height))
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(
                    horizontal = spaces(2),
                    vertical = spaces(1),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text all width left after the icon, which pushes the icon to the
            // trailing edge.
            Text(
                modifier = Modifier
                    .weight(weight = 1f),
                text = text,
                color = textColor,
                fontSize = fontDimensionResource(R.dimen.dropdown_item_font_size),
            )
            if (icon != null) {
                // No content description, so the icon is decorative and the text carries the
                // meaning; its tint stays onSurface even when textColor is changed.
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.dropdown_item_icon_size)),
                    tint = MaterialTheme.colors.onSurface,
                )
            }
        }
    }
}
