/*
 * Serializable status of a login: whether it is a reader and whether it is blocked.
 */
package app.pak.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.pak.PakReaderBlockedResponseDTO")
data class PakReaderBlockedResponseDTO(
    val login: String,
    val reader: Boolean,
    val blocked: Boolean
)
