/*
 * Serializable payload with a required identityToken; oauthKey and accessToken are nullable and
 * may be null.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.UserInformationRequestDTO")
data class UserInformationRequestDTO(
    val oauthKey: String?,
    val accessToken: String?,
    val identityToken: String,
)
