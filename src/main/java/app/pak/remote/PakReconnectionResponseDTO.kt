package app.pak.remote

import kotlinx.serialization.Serializable

/**
 * The paks the server still knows for this installation, each with its reader and blocked flags.
 */
@Serializable
data class PakReconnectionResponseDTO(
    val paks: List<PakReaderBlockedResponseDTO>
)
