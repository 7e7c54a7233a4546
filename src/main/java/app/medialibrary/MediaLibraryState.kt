/*
 * Immutable media library screen state whose derived properties choose their source from
 * searchState. During a search, progress, folders, nodes and the current folder come from the
 * search's own navigation state; on the root screen they come from the private globalNavState. The
 * icon and title resources switch between the tree and search variants in the same way.
 */
package app.medialibrary

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.annotation.FileNode
import app.annotation.MediaFileDownload
import de.silkcodeapps.kohlhammer.feuerwehr.R

data class MediaLibraryState(
    val treeState: LoadState = LoadState.Loading,
    private val globalNavState: GlobalNavState = GlobalNavState(),
    val searchState: SearchState = SearchState.RootScreen,
    val downloads: List<MediaFileDownload> = emptyList(),
    val event: MediaLibraryEvent? = null
) {

    /**
     * Any searchState that is neither SearchScreen nor RootScreen reports no progress.
     */
    val isInProgress: Boolean
        get() = when (searchState) {
            is SearchState.SearchScreen -> searchState.navigationState.isInProgress
            is SearchState.RootScreen -> globalNavState.isInProgress
            else -> false
        }

    val items: List<FileNode.Folder>
        get() = when (searchState) {
            is SearchState.SearchScreen -> searchState.navigationState.folders
            is SearchState.RootScreen -> globalNavState.folders
            else -> emptyList()
        }

    /**
     * Search nodes are resolved against the search's resultTree. Otherwise nodes exist only once
     * the tree has loaded, so a loading or failed tree gives an empty list.
     */
    val results: List<FileNode>
        get() = when (searchState) {
            is SearchState.SearchScreen -> searchState.navigationState.nodes(searchState.resultTree)
            else -> {
                // Outside of a search, the nodes come from the loaded file tree
                when (treeState) {
                    is LoadState.LoadSuccess -> globalNavState.nodes(treeState.tree.items)
                    else -> emptyList()
                }
            }
        }

    /**
     * There is no empty fallback here: every non-search state uses the global navigation's current
     * folder.
     */
    val currentItem: FileNode.Folder
        get() = when (searchState) {
            is SearchState.SearchScreen -> searchState.navigationState.currentFolder
            else -> globalNavState.currentFolder
        }

    @get:DrawableRes
    val iconResId: Int
        get() = when (searchState) {
            is SearchState.RootScreen -> R.drawable.ic_tree
            else -> R.drawable.ic_search
        }

    @get:StringRes
    val titleResId: Int
        get() = when (searchState) {
            is SearchState.RootScreen -> R.string.media_library_navigation_root_screen
            else -> R.string.media_library_navigation_search_results
        }
}
