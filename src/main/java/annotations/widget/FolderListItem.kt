/*
 * Renders one annotation folder as a collapsible list row and places the folder's overflow menu
 * beside it. The row shows the folder title, a favorite star for owned folders (or an equally
 * sized gap for others) and the item count. Every interaction goes to callbacks supplied by the
 * caller, so the caller holds the checked, favorite and menu-open state.
 */
package annotations.widget

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.dimensionResource
import app.annotation.AnnotationFolder
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import reader.util.advancedTitle
import ui.common.ListItemCollapsing
import ui.common.ActionButton

@Composable
fun FolderListItem(
    modifier: Modifier = Modifier,
    folder: AnnotationFolder,
    isFavorite: Boolean,
    count: Int,
    isChecked: Boolean,
    onClick: (Boolean) -> Unit,
    onLongClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    isMenuExpanded: Boolean,
    onDismissMenu: () -> Unit,
    onMenuInfoClick: () -> Unit,
    onMenuEditClick: () -> Unit,
    onMenuShareClick: () -> Unit,
    onMenuStopSharingClick: () -> Unit,
    onMenuDeleteClick: () -> Unit,
    onMenuUnsubscribeClick: () -> Unit
) {
    // The checked flag becomes the row's expanded state. onClick is passed through unchanged, so
    // its Boolean argument comes from ListItemCollapsing.
    ListItemCollapsing(
        title = folder.advancedTitle(),
        onClick = onClick,
        expanded = isChecked,
        modifier = modifier,
        onLongClick = onLongClick,
        leadingContent = {
            if (folder.isOwned) {
                ActionButton(
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.common_icon_size)),
                    icon = if (isFavorite) {
                        R.drawable.ic_star_filled
                    } else {
                        R.drawable.ic_star_unfilled
                    },
                    onClick = { onFavoriteClick() }
                )
            } else {
                // Folders that are not owned get an empty spacer of the icon size, so their titles
                // line up with rows that show the star.
                Spacer(modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)))
            }
            Spacer(modifier = Modifier.width(spaces(1)))
        },
        trailingContent = {
            Text(
                text = count.toString(),
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.space_x2)),
                fontSize = fontDimensionResource(id = R.dimen.text_label_normal)
            )
        },
    )
    // The menu is composed after the row rather than inside it, and shows only while
    // isMenuExpanded is true. The 40 dp x-offset shifts it right of its anchor, and the folder's
    // flags decide which entries FolderMenu includes.
    FolderMenu(
        folder = folder,
        expanded = isMenuExpanded,
        offset = DpOffset(x = 40.dp, y = 0.dp),
        onDismiss = onDismissMenu,
        onGetFolderInfo = onMenuInfoClick,
        onEditFolderName = onMenuEditClick,
        onShareFolder = onMenuShareClick,
        onStopFolderShare = onMenuStopSharingClick,
        onDeleteFolder = onMenuDeleteClick,
        onUnsubscribeFolder = onMenuUnsubscribeClick
    )
}
