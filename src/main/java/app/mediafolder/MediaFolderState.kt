/*
 * Immutable teaser screen snapshot: loading flag, optional teaser HTML, optional error.
 */
package app.mediafolder

import app.api.ApplicationError

data class MediaFolderState(
    val isLoading: Boolean = false,
    val teaserData: String? = null,
    val error: ApplicationError? = null,
)
