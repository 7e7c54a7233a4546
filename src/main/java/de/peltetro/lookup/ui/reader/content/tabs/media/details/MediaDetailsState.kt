/*
 * Models the media details tab as idle, a failed load carrying its error, or a loaded search item.
 */
package de.peltetro.lookup.ui.reader.content.tabs.media.details

import app.annotation.SearchItem
import app.api.ApplicationError

sealed class MediaDetailsState {
    object Idle : MediaDetailsState()
    data class LoadFail(val error: ApplicationError) : MediaDetailsState()
    data class LoadSuccess(val metadata: SearchItem) : MediaDetailsState()
}
