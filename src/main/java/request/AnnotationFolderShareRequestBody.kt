package request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *  Request body for sharing an annotation folder.
 *  @property shareName a name for the folder share
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.request.AnnotationFolderShareRequestBody")
data class AnnotationFolderShareRequestBody(
    val shareName: String,
)
