package request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *  Annotation folder sent for synchronization.
 *  @property uuid of the folder
 *  @property name of the folder
 *  @property description of the folder
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.request.AnnotationFolderSyncDTO")
data class AnnotationFolderSyncDTO(
    val uuid: String,
    val name: String,
    val description: String?=null,
)
