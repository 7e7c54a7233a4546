/*
 * Serializable wrapper that holds a list of PakInstallationResponseDTO installation records.
 */
package app.pak.remote

import kotlinx.serialization.Serializable

@Serializable
data class PakInstallationsResponseDTO(
    val installations: List<PakInstallationResponseDTO>,
)
