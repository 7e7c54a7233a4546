/*
 * Renders a three-entry bookmark menu (edit note, delete note, delete bookmark) in the reader's
 * selection popup colours. Visibility follows expanded alone, which this function never changes;
 * dismissal is reported through onDismiss and each entry forwards its click to its own callback.
 */
package app.reader.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.DropdownItem

@Composable
fun BookmarkDropdown(
    expanded: Boolean,
    onDismiss: () -> Unit,
    onEditNote: () -> Unit,
    onDeleteNote: () -> Unit,
    onDeleteBookmark: () -> Unit,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.dp)
) {
    // The background colour fills the menu and the on-background colour is given to every item's
    // text.
    val backgroundColor = colorResource(R.color.reader_selection_popup_background)
    val onBackgroundColor = colorResource(R.color.reader_selection_popup_on_background)
    // wrapContentSize comes before background, so the colour covers only the menu's wrapped size;
    // offset shifts the menu from its anchor and is zero by default.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = modifier
            .wrapContentSize()
            .background(backgroundColor),
        offset = offset,
    ) {
        DropdownItem(
            text = stringResource(R.string.bookmarks_menu_edit_note),
            textColor = onBackgroundColor,
            onClick = onEditNote
        )

        DropdownItem(
            text = stringResource(R.string.bookmarks_menu_delete_note),
            textColor = onBackgroundColor,
            onClick = onDeleteNote
        )
        DropdownItem(
            text = stringResource(R.string.bookmarks_menu_delete),
            textColor = onBackgroundColor,
            onClick = onDeleteBookmark
        )
    }
}
