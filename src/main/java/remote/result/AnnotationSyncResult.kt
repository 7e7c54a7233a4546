/*
 * Serializable sync payload holding an annotations version number and lists of folder versions. It
 * also holds update infos for annotations, their places and their attachments.
 */
package remote.result

import annotation.AnnotationFolderVersionDto
import annotation.UpdateInfoDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.result.AnnotationSyncResult")
data class AnnotationSyncResult(
  val annotationsVersion: Int,
  @SerialName("groups")
  val annotationFoldersVersions: List<AnnotationFolderVersionDto>,
  val annotations: List<UpdateInfoDTO>,
  @SerialName("places")
  val annotationPlaces: List<UpdateInfoDTO>,
  @SerialName("contents")
  val annotationAttachments: List<UpdateInfoDTO>,
)
