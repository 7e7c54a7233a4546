/*
 * Bundles everything the media file screen renders: the metadata load state, the current download
 * if any, and a pending event.
 */
package de.peltetro.lookup.ui.reader.content.tabs.media.details

import app.annotation.MediaFileDownload
import app.annotation.SearchItem

data class MediaFileScreenState(
    val metadataState: MediaDetailsState,
    val download: MediaFileDownload? = null,
    val event: MediaFileEvent? = null
) {

    /**
     * Returns the title only when metadata loaded successfully as a snippet item, and null in
     * every other case.
     */
    val url: String?
        get() {
            val state = metadataState
            return if (state is MediaDetailsState.LoadSuccess && state.metadata is SearchItem.SnippetItem) {
                state.metadata.title
            } else {
                null
            }
        }
}
