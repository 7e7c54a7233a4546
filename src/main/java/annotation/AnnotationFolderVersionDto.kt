/*
 * Serializable pair of a uuid and a Long version, with both fields required.
 */
package annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.annotation.AnnotationFolderVersionDTO")
data class AnnotationFolderVersionDto(
    val uuid: String,
    val version: Long
)
