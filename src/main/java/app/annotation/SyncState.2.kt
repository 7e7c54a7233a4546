package app.annotation

/**
 * These constants are the states a record can be in with respect to syncing.
 */
enum class SyncState {
    New,
    Modified,
    Deleted,
    UpToDate
}
