/*
 * Serializable search hit carrying a nullable media file id and node id.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MediaLibrarySearchResultDTO(val mediaFileId: Long?, val nodeId: Long?) {
    companion object {
    }
}
