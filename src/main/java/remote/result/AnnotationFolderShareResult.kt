/*
 * Serializable result carrying an annotation folder's share link and share name. The class-level
 * SerialName fixes its serialized type name.
 */
package remote.result

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.result.AnnotationFolderShareResult")
data class AnnotationFolderShareResult(
  val shareLink: String,
  val shareName: String
)
