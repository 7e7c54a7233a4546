/*
 * Serializable wrapper for one link, where the key has no default and must appear but may hold
 * null.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.ResponseLinkDTO")
data class ResponseLinkDTO(
    val link: String?
)
