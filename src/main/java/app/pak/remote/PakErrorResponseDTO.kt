/*
 * Serializable pair of login and error text, where either field may be null.
 */
package app.pak.remote

import kotlinx.serialization.Serializable

@Serializable
data class PakErrorResponseDTO(
    val login: String?,
    val error: String?
)
