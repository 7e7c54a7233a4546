/*
 * Holds a media file entry decoded from JSON, where the keys "internId" and "filename" map to
 * internalId and fileName. toMediaFile picks one of three SearchItem variants from which optional
 * text fields are filled.
 */
package remote.result

import app.annotation.SearchItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaFileResponse(
    val id: Long,
    @SerialName("internId") val internalId: String,
    val title: String,
    val description: String?,
    val origin: String?,
    val type: String?,
    @SerialName("filename") val fileName: String?,
    val sizeKb: Int?,
    val calculatedSizeKb: Int?,
    val numberOfPages: Int?,
    val link: String?,
    val snippet: String?
) {
    // Prefers a positive calculatedSizeKb, otherwise sizeKb clamped to zero.
    val displayedSizeKb: Int = calculatedSizeKb.takeIf { it != null && it > 0 } ?: maxOf(0, sizeKb ?: 0)

    // Converts this response to the matching SearchItem variant.
    fun toMediaFile(): SearchItem {
        // The order of the branches sets priority, so a response with both a snippet and a link
        // becomes a SnippetItem.
        return when {
            // Null, empty and whitespace-only snippets all fall through to the link check.
            !snippet.isNullOrBlank() -> SearchItem.SnippetItem(
                id, internalId, title, snippet
            )
            // Only LinkItem gets displayedSizeKb; FileItem gets the raw sizeKb. For example,
            // calculatedSizeKb 120 and sizeKb 100 give a LinkItem size of 120 but a FileItem size
            // of 100.
            !link.isNullOrBlank() -> SearchItem.LinkItem(
                id, internalId, title, description, origin, type, fileName, displayedSizeKb, numberOfPages, link
            )
            else -> SearchItem.FileItem(
                id, internalId, title, description, origin, type, fileName, sizeKb ?: 0, numberOfPages
            )
        }
    }
}
