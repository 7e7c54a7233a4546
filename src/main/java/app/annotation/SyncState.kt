package app.annotation

/**
 * Only UpToDate becomes Modified; New, Modified and Deleted stay as they are.
 */
fun SyncState.markModified(): SyncState =
    when (this) {
        SyncState.UpToDate -> SyncState.Modified
        SyncState.New -> this
        SyncState.Modified -> this
        SyncState.Deleted -> this
    }
