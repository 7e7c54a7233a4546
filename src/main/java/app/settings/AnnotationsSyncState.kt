/*
 * Serializable record of local and remote annotation versions, unsynced folder count and failure
 * flag, folded into one synced check.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.example.lookup.domain.model.datastore.AnnotationsSyncState")
data class AnnotationsSyncState(
    val localAnnotationsVersion: Int = 0,
    val remoteAnnotationsVersion: Int = 0,
    val nonSyncedAnnotationFoldersCount: Int = 0,
    val syncFailed: Boolean = true,
) {
    /**
     * Example: versions 3 and 3 with zero pending folders still reads false while syncFailed keeps
     * its default true, so a fresh instance never counts as synced.
     */
    val isSynced: Boolean
        get() = localAnnotationsVersion == remoteAnnotationsVersion
                && nonSyncedAnnotationFoldersCount == 0
                && !syncFailed
}
