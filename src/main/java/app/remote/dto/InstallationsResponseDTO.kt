package app.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if the installations key is absent, since the list has no default value.
 */
@Serializable
data class InstallationsResponseDTO(
    val installations: List<InstallationResponse>
)
