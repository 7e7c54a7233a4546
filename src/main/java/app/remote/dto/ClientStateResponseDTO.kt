/*
 * Serializable client state and timestamp; either may be absent and then defaults to null.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientStateResponseDTO(
    val state: String? = null,
    val timestamp: Long? = null
) {

    companion object
}
