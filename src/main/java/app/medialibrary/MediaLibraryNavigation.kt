/*
 * Holds the media library's UI state: GlobalNavState for folder browsing, SearchState for the
 * search side and MediaLibraryEvent for the result of a resolved link. The data classes have only
 * vals, so a new state replaces the old one rather than changing it. For example, with the stack
 * [A, B], nodes() returns B's children, and with an empty stack it returns the tree itself.
 */
package app.medialibrary

import app.annotation.FileNode
import app.api.ApplicationError

/**
 * The folders opened from the top of a tree, the last one being the folder shown; empty at the
 * top level.
 */
data class GlobalNavState(val folderStack: List<FileNode.Folder> = emptyList()) {
    /** True inside a folder, where a way back is offered. */
    val isInProgress: Boolean get() = folderStack.isNotEmpty()
    /**
     * Returns the stack itself, outermost folder first.
     */
    val folders: List<FileNode.Folder> get() = folderStack
    /** The folder shown; only inside a folder. */
    val currentFolder: FileNode.Folder get() = folderStack.last()

    /** The nodes shown: the top level of [tree], or the children of the current folder. */
    fun nodes(tree: List<FileNode>): List<FileNode> = folderStack.lastOrNull()?.children ?: tree
}

/** The search side of the media library tab. */
sealed class SearchState {
    object RootScreen : SearchState()
    object Loading : SearchState()
    data class Failed(val error: ApplicationError) : SearchState()
    /** The nodes found, browsed with their own folder stack. */
    data class SearchScreen(
        val resultTree: List<FileNode>,
        val navigationState: GlobalNavState = GlobalNavState(),
    ) : SearchState()
}

/** What a resolved file link leads to: the file to open, or why it couldn't be found. */
sealed class MediaLibraryEvent {
    data class OpenFile(val file: FileNode.File2) : MediaLibraryEvent()
    data class ErrorEvent(val error: ApplicationError) : MediaLibraryEvent()
}
