/*
 * Wraps a list of installation entries as one kotlinx.serialization object.
 */
package app.remote.dto

import dto.InstallationResponseDTO
import kotlinx.serialization.Serializable

@Serializable
data class InstallationsResponseDTO(
    val installations: List<InstallationResponseDTO>
)
