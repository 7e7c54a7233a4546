/*
 * Serializable installation record with a numeric id, a creation timestamp, a platform, a same
 * flag, and nullable name, type and os strings.
 */
package app.pak.remote

import dto.InstallationPlatformDTO
import kotlinx.serialization.Serializable

@Serializable
data class PakInstallationResponseDTO(
    val installationId: Long,
    val creationTimestamp: Long,
    val platform: InstallationPlatformDTO,
    val same: Boolean,
    val name: String?,
    val type: String?,
    val os: String?
)
