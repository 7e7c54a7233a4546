/*
 * Serializable registration payload in which login and localization are required, while password
 * and userProviderId default to null, so decoding accepts input that lacks them.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.RegistrationRequestDTO")
data class RegistrationRequestDTO(
    val login: String,
    val password: String? = null,
    val userProviderId: Long? = null,
    val localization: String
)
