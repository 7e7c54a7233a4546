/*
 * Serializable request body that carries only a list of login strings.
 */
package app.pak.remote

import kotlinx.serialization.Serializable

@Serializable
data class PakDiagnosticRequestDTO(
    val logins: List<String>
)
