/*
 * Serializable login request for one login; password may be null, and readerBinding is a plain
 * flag.
 */
package app.pak.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.pak.PakLoginRequestDTO")
data class PakLoginRequestDTO(
    val login: String,
    val password: String?,
    val readerBinding: Boolean
)
