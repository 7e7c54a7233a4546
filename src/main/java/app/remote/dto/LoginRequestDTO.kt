/*
 * Serializable login request; password and userProviderId default to null, so either may be left
 * out of the input.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestDTO(
    val login: String,
    val password: String? = null,
    val userProviderId: Long? = null
)
