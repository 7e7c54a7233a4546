/*
 * Serializable login payload; password is nullable but has no default, so decoding needs its key
 * present.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginPasswordDTO(
    val login: String,
    val password: String?
)
