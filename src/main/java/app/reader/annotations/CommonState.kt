/*
 * Immutable snapshot of the tab's mode, progress flag, pending event and login state.
 */
package app.reader.annotations

data class CommonState(
    val interactionMode: FolderAction = FolderAction.Idle,
    val progress: Boolean = false,
    val event: ViewEffect = ViewEffect.Idle,
    val isReaderLoggedIn: Boolean = false
)
