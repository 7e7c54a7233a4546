/*
 * A sync step that returns a copy of the state with nonSyncedAnnotationFoldersCount raised by one,
 * all other fields unchanged.
 */
package app.annotations.data

import app.settings.AnnotationsSyncState

class FolderCounterIncrement {
    suspend operator fun invoke(input: AnnotationsSyncState): AnnotationsSyncState {
        return input.copy(
            nonSyncedAnnotationFoldersCount = input.nonSyncedAnnotationFoldersCount + 1
        )
    }
}
