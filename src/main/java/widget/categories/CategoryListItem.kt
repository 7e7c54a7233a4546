/*
 * Draws one category as a row that can be swiped to reveal an edit button and a delete button.
 * Each button closes the reveal and then raises a flag that asks for a popup: an edit popup that
 * returns a new name, or a delete confirmation. The visible content depends on `editing`. When it
 * is null, the row shows the name with a navigate-next icon; otherwise it shows a checkbox bound
 * to that value.
 */
@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme

package widget.categories

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ui.common.ListItemCheckbox
import ui.common.SwipeToReveal
import de.peltetro.lookup.ui.util.CustomRippleTheme
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.annotation.Category2
import app.dialog.showConfirmationDialog

/**
 * `editing` selects the mode. Null gives the navigation row, and any Boolean gives the checkbox,
 * which is checked when the value is true.
 */
@Composable
fun CategoryListItem(
    modifier: Modifier = Modifier,
    category: Category2,
    categoryToDelete: Category2?,
    onCategoryRevealed: () -> Unit,
    cancelReveal: () -> Unit,
    onEditConfirm: (name: String) -> Unit,
    onDeleteConfirm: () -> Unit,
    onClick: (() -> Unit)?,
    editing: Boolean? = null,
    onEditingChange: ((Boolean) -> Unit)? = null
) {
    // Matches the hidden content: two HiddenButtons, each `spaces(9)` wide, plus 1.dp.
    val revealedWidth = spaces(9) + 1.dp + spaces(9)
    // Delegated flag from the edit popup helper. The pencil button sets it to true, and the
    // confirmed name is passed to `onEditConfirm`.
    var showEditDialog by showEditCategoryPopup(category.name, onEditConfirm)
    // The warning text has the category name formatted into it. Confirming calls
    // `onDeleteConfirm`.
    var showDeleteWarning by showConfirmationDialog(
        stringResource(R.string.user_categories_delete_warning, category.name),
        onDeleteConfirm
    )
    // The row stays open while `categoryToDelete` equals this category, compared with `==`, so it
    // does not snap shut when another item is recomposed.
    SwipeToReveal(
        key = category,
        keepRevealed = categoryToDelete == category,
        onRevealed = { onCategoryRevealed() },
        revealWidth = revealedWidth,
        hiddenContent = {
            Row {
                // `cancelReveal` runs before the flag is set, so the row starts closing as the
                // dialog opens.
                HiddenButton(
                    icon = R.drawable.ic_pencil,
                    onClick = {
                        cancelReveal()
                        showEditDialog = true
                    }
                )
                // The ripple colour is `onError` so the press feedback shows against the
                // error-coloured background.
                HiddenButton(
                    modifier = Modifier.background(MaterialTheme.colors.error),
                    icon = R.drawable.ic_delete,
                    tint = MaterialTheme.colors.onError,
                    rippleColor = MaterialTheme.colors.onError,
                    onClick = {
                        cancelReveal()
                        showDeleteWarning = true
                    }
                )
            }
        },
        content = {
            if (editing == null) {
                Row(
                    modifier = modifier
                        .defaultMinSize(minHeight = spaces(9))
                        // Only clickable when a click handler is given
                        .let { base -> onClick?.let { click -> base.clickable { click() } } ?: base }
                        .padding(horizontal = spaces(3)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // `weight(1f)` takes the free width, which pushes the icon to the end of the
                    // row.
                    Text(
                        text = category.name,
                        modifier = Modifier.weight(1f),
                        fontSize = fontDimensionResource(R.dimen.text_list_item_title)
                    )
                    // Null content description marks the chevron as decorative.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_navigate_next),
                        modifier = Modifier.size(dimensionResource(id = R.dimen.list_item_end_icon_size)),
                        contentDescription = null
                    )
                }
            } else {
                // `editing` is smart-cast to Boolean here. If `onEditingChange` is null, toggles
                // are dropped and the check state stays whatever the caller passes.
                ListItemCheckbox(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = spaces(9)),
                    title = category.name,
                    checked = editing,
                    onCheckChanged = { onEditingChange?.invoke(it) }
                )
            }
        }
    )
}

/**
 * Full-height square tap target, `spaces(9)` wide, used inside the revealed area. By default both
 * the tint and the ripple use `onSurface`.
 */
@Composable
private fun HiddenButton(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    tint: Color = MaterialTheme.colors.onSurface,
    rippleColor: Color = MaterialTheme.colors.onSurface,
    onClick: () -> Unit
) {
    // The ripple override applies only inside this button, so each button can have its own ripple
    // colour.
    CompositionLocalProvider(LocalRippleTheme provides CustomRippleTheme(rippleColor)) {
        Box(
            modifier = modifier
                .fillMaxHeight()
                .width(spaces(9))
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                tint = tint
            )
        }
    }
}
