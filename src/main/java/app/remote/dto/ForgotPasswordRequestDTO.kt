/*
 * Serializable payload that pairs an email address with a localization string for a
 * forgotten-password request.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.ForgotPasswordRequestDTO")
data class ForgotPasswordRequestDTO(val email: String, val localization: String)
