/*
 * Holds the media tree's load progress: loading, failed with an error, or loaded tree.
 */
package app.medialibrary

import app.annotation.MediaTree
import app.api.ApplicationError

sealed class LoadState {
    object Loading : LoadState()
    data class LoadFail(val error: ApplicationError) : LoadState()
    data class LoadSuccess(val tree: MediaTree) : LoadState()
}
