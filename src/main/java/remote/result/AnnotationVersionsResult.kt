/*
 * Serializable result with a personal version number and per-folder versions. The folder list uses
 * the key groups, the same key AnnotationSyncResult uses.
 */
package remote.result

import annotation.AnnotationFolderVersionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.result.AnnotationVersionsResult")
data class AnnotationVersionsResult(
  val personalVersion: Int,
  @SerialName("groups")
  val annotationFoldersVersions: List<AnnotationFolderVersionDto>,
)
