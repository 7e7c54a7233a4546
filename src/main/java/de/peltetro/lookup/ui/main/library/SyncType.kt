/*
 * Closed set of sync modes, including none and a cancelled state.
 */
package de.peltetro.lookup.ui.main.library

sealed class SyncType {
    object FullSync: SyncType()
    object IncrementalSync: SyncType()
    object AnnotationsSync: SyncType()
    object NoSync: SyncType()
    object CancelledSync: SyncType()
}
