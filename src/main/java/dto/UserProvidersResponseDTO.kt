/*
 * Serializable wrapper that carries a list of user provider records in one field.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class UserProvidersResponseDTO(
    val userProviders: List<UserProviderResponseDTO>,
)
