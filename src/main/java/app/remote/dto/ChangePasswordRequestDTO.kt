/*
 * Serializable holder of three required strings, email, password and newPassword; decoding fails
 * if any key is missing.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequestDTO(
    val email: String,
    val password: String,
    val newPassword: String,
)
