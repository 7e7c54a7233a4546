/*
 * Holds the folder stack, root row resources and click callbacks for the navigation dropdown.
 */
package dallevex

import app.annotation.FileNode

data class NavBarData (
    val foldersStack: List<FileNode.Folder>,
    val rootFolderTitleRes: Int,
    val rootFolderIconRes: Int,
    val onRootClick: () -> Unit,
    val onFolderClick: (FileNode.Folder) -> Unit,
) {

}
