/*
 * Serializable annotation folder record with name, version and sharing state.
 */
package annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only description has a default value, so only it may be absent when decoding.
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.annotation.AnnotationFolderDTO")
data class AnnotationFolderDto(
    val uuid: String,
    val name: String,
    val description: String? = null,
    val master: Boolean,
    val version: Long,
    val shared: Boolean,
    val shareName: String?,
)
