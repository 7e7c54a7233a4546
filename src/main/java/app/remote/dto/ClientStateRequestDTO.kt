/*
 * Serializable holder of one required string, state; decoding fails when it is absent.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientStateRequestDTO(
    val state: String,
)
