/*
 * Serializable response carrying only the numeric id of a media file.
 */
package remote.result

import kotlinx.serialization.Serializable

@Serializable
data class MediaFileIdResponse (
    val id: Long
)
