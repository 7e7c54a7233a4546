package annotations.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import app.annotation.AnnotationFolder
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.DropdownItem

/**
 * Compose the overflow dropdown menu for specific [AnnotationFolder] rows.
 *
 * @param folder Folder displayed by the related row.
 * @param expanded Indicates whether the menu is expanded.
 * @param offset Offset relative to the menu anchor.
 * @param onDismiss Callback executed when the menu is dismissed.
 * @param onGetFolderInfo Callback for showing detailed folder information.
 * @param onEditFolderName Callback for editing the folder name.
 * @param onShareFolder Callback for sharing the folder.
 * @param onStopFolderShare Callback for stopping the folder share.
 * @param onDeleteFolder Callback for deleting the folder.
 * @param onUnsubscribeFolder Callback for unsubscribing from a shared folder.
 */
@Composable
fun FolderMenu(
    folder: AnnotationFolder,
    expanded: Boolean,
    offset: DpOffset = DpOffset(x = 0.dp, y = 0.dp),
    onDismiss: () -> Unit,
    onGetFolderInfo: () -> Unit,
    onEditFolderName: () -> Unit,
    onShareFolder: () -> Unit,
    onStopFolderShare: () -> Unit,
    onDeleteFolder: () -> Unit,
    onUnsubscribeFolder: () -> Unit
) {
    // Each entry depends only on the isPersonal, isOwned and isShared flags, so the same folder
    // state always produces the same menu.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier
            .wrapContentWidth()
            .background(MaterialTheme.colorScheme.onSurface),
        offset = offset,
    ) {
        // Folder info is the only entry present for every folder.
        DropdownItem(
            text = stringResource(R.string.annotations_folders_get_info_menu),
            onClick = onGetFolderInfo
        )
        // Renaming needs a folder that is both non-personal and owned. Delete uses the same
        // condition.
        if (!folder.isPersonal && folder.isOwned) {
            DropdownItem(
                text = stringResource(R.string.annotations_folders_edit_menu),
                onClick = onEditFolderName
            )
        }
        // Sharing is offered for every non-personal folder, whether or not the user owns it.
        if (!folder.isPersonal) {
            DropdownItem(
                text = stringResource(R.string.annotations_folders_share_menu),
                onClick = onShareFolder
            )
        }
        // Stop sharing appears only when the user owns the folder and it is currently shared.
        if (folder.isOwned && folder.isShared) {
            DropdownItem(
                text = stringResource(R.string.annotations_folders_stop_sharing_menu),
                onClick = onStopFolderShare
            )
        }
        if (!folder.isPersonal && folder.isOwned) {
            DropdownItem(
                text = stringResource(R.string.annotations_folders_delete_menu),
                onClick = onDeleteFolder
            )
        }
        // Unsubscribe is the counterpart of ownership: every folder the user does not own gets
        // this entry.
        if (!folder.isOwned) {
            DropdownItem(
                text = stringResource(R.string.annotations_folders_unsubscribe_menu),
                onClick = onUnsubscribeFolder
            )
        }
    }
}
