/*
 * Wraps the single query string sent for a media library search.
 */
package annotation.request

import kotlinx.serialization.Serializable

@Serializable
data class MediaLibrarySearchRequestBody(
    val query: String,
) {
    companion object
}
