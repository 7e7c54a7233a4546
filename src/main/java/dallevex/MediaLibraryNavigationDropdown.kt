/*
 * Renders a dropdown for jumping back to the root folder or to an ancestor folder of the current
 * folder stack. The caller owns visibility through expanded. A NavBarData supplies the entries,
 * the root row's resources and the click callbacks. Every click first calls onDismissRequest to
 * close the menu and then runs the matching navigation callback. The two private row composables
 * share the same padding, icon size, spacing and single-line ellipsized label.
 */
package dallevex

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.annotation.FileNode
import de.silkcodeapps.kohlhammer.feuerwehr.R
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces

@Composable
fun MediaLibraryNavigationDropdown(
    navBarData: NavBarData,
    expanded: Boolean,
    onDismissRequest: () -> Unit,
) {
    // A surface color at 10% alpha is layered behind the menu items.
    val modifier = Modifier
        .background(color = MaterialTheme.colors.surface.copy(alpha = 0.1f))

    // Shown only while expanded is true; tapping outside calls onDismissRequest, which the caller
    // must use to set expanded back to false.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,

        ) {

        // The root entry is always listed first; its click passes no folder, only calling
        // onRootClick.
        DropdownMenuItem(onClick = {
            onDismissRequest()
            navBarData.onRootClick()
        }
        ) {
            showRootItem(navBarData.rootFolderTitleRes, navBarData.rootFolderIconRes)
        }

        // every folder except the current (last) one of the stack
        navBarData.foldersStack.subList(0, navBarData.foldersStack.lastIndex).forEach { folder ->

            DropdownMenuItem(onClick = {
                onDismissRequest()
                navBarData.onFolderClick(folder)
            }) {
                // foldersStack must not be empty, since subList(0, lastIndex) would get -1 and
                // throw; for a stack [A, B, C] this yields rows for A and B, and a one-folder
                // stack yields only the root row.
                showFolderItem(folder)
            }
        }
    }
}

/**
 * title must be a string resource id and icon a drawable id, both resolved on each recomposition.
 */
@Composable
private fun showRootItem(title: Int, icon: Int,
                         modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = spaces(3), vertical = spaces(2)),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No tint is passed, so the icon is drawn in the current content color.
        Icon(painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size))
        )
        Spacer(modifier = Modifier.width(spaces(2)))
        Text(
            text = stringResource(id = title),
            fontSize = fontDimensionResource(id = R.dimen.text_label_big),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
private fun showFolderItem(
    folder: FileNode.Folder,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = spaces(3), vertical = spaces(2)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color.Unspecified keeps the drawable's own colors instead of tinting it.
        Icon(painter = painterResource(id = R.drawable.folder_media_library),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
            tint = Color.Unspecified
        )
        Spacer(modifier = Modifier.width(spaces(2)))
        Text(
            text = folder.name,
            fontSize = fontDimensionResource(id = R.dimen.text_label_big),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
