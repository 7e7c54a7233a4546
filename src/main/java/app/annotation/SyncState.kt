/*
 * Tracks an item's sync status; markModified gives the state to use after a local edit.
 */
package app.annotation

enum class SyncState {
    New,
    Modified,
    Deleted,
    UpToDate
}

/**
 * Only UpToDate becomes Modified; New, Modified and Deleted stay unchanged.
 */
fun SyncState.markModified(): SyncState =
    when (this) {
        SyncState.UpToDate -> SyncState.Modified
        SyncState.New -> this
        SyncState.Modified -> this
        SyncState.Deleted -> this
    }
