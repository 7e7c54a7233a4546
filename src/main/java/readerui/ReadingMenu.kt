/*
 * Lays out six icon buttons in one evenly spaced row and holds no state of its own: each tap goes
 * straight to its callback, and the annotation icon, the bookmark icon and the dropdown's
 * visibility all come from the parameters.
 */
package readerui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.reader.widget.BookmarkDropdown
import app.reader2.BookmarkState
import app.reader2.getBookmarkIcon
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ActionButton

/** The reader's bottom menu: contents, annotations shown/hidden, drawing, search, page share and the page's bookmark. */
@Composable
fun ReadingMenu(
    bookmarkState: BookmarkState?,
    menuExpanded: Boolean,
    annotationsShown: Boolean,
    onContents: () -> Unit,
    onToggleAnnotations: () -> Unit,
    onDraw: () -> Unit,
    onSearch: () -> Unit,
    onSharePage: () -> Unit,
    onBookmark: () -> Unit,
    onMenuDismiss: () -> Unit,
    onEditNote: () -> Unit,
    onDeleteNote: () -> Unit,
    onDeleteBookmark: () -> Unit,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        ActionButton(R.drawable.ic_list, contentDescription = stringResource(R.string.reader_menu_contents), onClick = onContents)
        // The open eye shows while annotations are shown and the crossed eye while they are
        // hidden; the same callback toggles both ways.
        ActionButton(
            if (annotationsShown) R.drawable.ic_eye else R.drawable.ic_eye_crossed,
            contentDescription = stringResource(R.string.reader_menu_annotations), onClick = onToggleAnnotations,
        )
        ActionButton(R.drawable.ic_pencil, contentDescription = stringResource(R.string.reader_menu_draw), onClick = onDraw)
        ActionButton(R.drawable.ic_search, contentDescription = stringResource(R.string.reader_menu_search), onClick = onSearch)
        ActionButton(R.drawable.ic_share, contentDescription = stringResource(R.string.reader_menu_share), onClick = onSharePage)
        // Groups the bookmark button with its dropdown, whose open state is the caller's
        // menuExpanded and which is closed through onMenuDismiss.
        Box {
            // bookmarkState may be null and is passed as it is to getBookmarkIcon.
            ActionButton(getBookmarkIcon(bookmarkState), contentDescription = stringResource(R.string.reader_menu_bookmark), onClick = onBookmark)
            BookmarkDropdown(menuExpanded, onMenuDismiss, onEditNote, onDeleteNote, onDeleteBookmark)
        }
    }
}
