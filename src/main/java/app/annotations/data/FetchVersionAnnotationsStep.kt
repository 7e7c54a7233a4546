/*
 * A sync step that returns the given state copied with syncFailed set to true.
 */
package app.annotations.data

import app.settings.AnnotationsSyncState

class FetchVersionAnnotationsStep {
    suspend operator fun invoke(input: AnnotationsSyncState): AnnotationsSyncState {
        return input.copy(
            syncFailed = true
        )
    }
}
