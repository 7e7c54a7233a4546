/*
 * Draws one media library folder as a single row. The row shows a folder icon, then the name in
 * the remaining width, then an optional info button. The icon switches to a separate drawable when
 * item.isNew is true. Sizes come from dimension resources and the spaces scale, so the row follows
 * the app's shared metrics.
 */
package dallevex

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import app.annotation.FileNode
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ActionButton

/** A folder row of the media library: a tap opens it, the info button (folders with a teaser) its teaser. */
@Composable
fun MediaLibraryFolderListItem(
    item: FileNode.Folder,
    onClick: () -> Unit,
    onClickInfo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before heightIn and padding in the chain, so the touch area covers the whole
    // padded row and not only its content.
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .heightIn(min = dimensionResource(id = R.dimen.list_item_min_height))
            .padding(horizontal = spaces(3)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color.Unspecified keeps the drawable's own colours, and a null contentDescription leaves
        // the icon out of accessibility labels.
        Icon(
            painter = painterResource(if (item.isNew) R.drawable.ic_folder_new else R.drawable.ic_folder),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
            tint = Color.Unspecified,
        )
        Spacer(Modifier.width(spaces(2)))
        // weight(1f) gives the name whatever width the icon and button leave, and one ellipsized
        // line stops a long name from making the row taller.
        Text(
            text = item.name,
            modifier = Modifier.weight(1f),
            fontSize = fontDimensionResource(R.dimen.text_label_normal),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Without a teaser no button is drawn, so onClickInfo can never fire for such a folder.
        if (item.teaserExists) {
            ActionButton(R.drawable.ic_info, onClick = onClickInfo)
        }
    }
}
