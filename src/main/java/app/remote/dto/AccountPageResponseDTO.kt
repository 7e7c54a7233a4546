/*
 * Serializable holder for one account page URL, kept as a plain string.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.AccountPageResponseDTO")
data class AccountPageResponseDTO(
    val url: String
)
