/*
 * Decodes an optional position and length, and a missing key yields null.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.OffsetDTO")
data class OffsetDTO(
    val position: Int? = null,
    // The wire key is spelled "lenght"
    @SerialName("lenght")
    val length: Int? = null
)
