/*
 * Serializable request body: login, username and localization are required strings, while socnet
 * may be null.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.AccountPageRequestDTO")
data class AccountPageRequestDTO(
    val login: String,
    val username: String,
    val socnet: String?,
    val localization: String,
)
