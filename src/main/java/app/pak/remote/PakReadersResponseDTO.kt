package app.pak.remote

import kotlinx.serialization.Serializable

/**
 * The reader logins bound to the pak that was asked for.
 */
@Serializable
data class PakReadersResponseDTO(
    val readers: List<String>
)
