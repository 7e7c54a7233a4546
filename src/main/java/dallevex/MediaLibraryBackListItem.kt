/*
 * Draws the highlighted row at the top of the media library list that leads the user back up one
 * level. The row shows a return icon and one line of text. The text depends on whether a search is
 * active and whether there is a parent folder to return to. A tap is handed to the caller's
 * onClick, and this composable tracks no state of its own.
 */
package dallevex

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.annotation.FileNode
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * A null folder means the parent is the library root. isSearch takes precedence over folder when
 * choosing the label.
 */
@Composable
fun MediaLibraryBackListItem(
    modifier: Modifier = Modifier,
    folder: FileNode.Folder?, // null => root
    isSearch: Boolean,
    onClick: () -> Unit
) {
    // The light onSurface tint at 10% alpha sets this row apart from the file rows around it.
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .heightIn(min = dimensionResource(id = R.dimen.list_item_min_height))
            .background(color = MaterialTheme.colorScheme.onSurface.copy(alpha = .1f))
            .padding(horizontal = spaces(3)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description. The text carries the meaning.
        Icon(
            painter = painterResource(id = R.drawable.ic_return),
            contentDescription = null,
            modifier = Modifier.size(size = dimensionResource(id = R.dimen.common_icon_size))
        )
        Spacer(Modifier.width(width = spaces(2)))
        Text(
            text = when {
                // An active search always shows the search-back label, even when a folder is
                // given.
                isSearch -> stringResource(R.string.media_library_back_search)
                // Without a folder and without a search, the label names the root as the target.
                folder == null -> stringResource(R.string.media_library_back_root)
                else -> stringResource(R.string.media_library_back_pattern, folder.name)
            },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontDimensionResource(id = R.dimen.text_label_normal),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The weighted spacer takes up the rest of the row's width. The text before it keeps its
        // natural size and is ellipsised at one line.
        Spacer(Modifier.weight(1f))
    }
}
