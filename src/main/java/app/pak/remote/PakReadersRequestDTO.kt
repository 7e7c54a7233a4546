/*
 * A serializable request body that carries a single login string.
 */
package app.pak.remote

import kotlinx.serialization.Serializable

@Serializable
data class PakReadersRequestDTO(
    val login: String
)
