/*
 * Serializable record of one user provider, with an optional hint and a deprecated flag.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class UserProviderResponseDTO(
    val id: Long,
    val type: String,
    val name: String,
    val hint: String?,
    val deprecated: Boolean,
)
