/*
 * Serializable response body that wraps a list of login and error entries.
 */
package app.pak.remote

import kotlinx.serialization.Serializable

@Serializable
data class PakDiagnosticResponseDTO(
    val errors: List<PakErrorResponseDTO>
)
