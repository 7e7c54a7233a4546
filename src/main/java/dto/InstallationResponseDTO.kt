/*
 * Serializable description of one installation: id, creation timestamp, platform, a flag and
 * optional name, type and OS.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class InstallationResponseDTO(
    val installationId: Long,
    val creationTimestamp: Long,
    val platform: InstallationPlatformDTO,
    val same: Boolean,
    val name: String?,
    val type: String?,
    val os: String?,
)
