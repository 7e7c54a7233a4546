/*
 * Serializable result pairing a group name with a share name. Both fields are required when
 * decoding, since neither has a default.
 */
package remote.result

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.result.AnnotationFolderSubscriptionInfoResult")
data class AnnotationFolderSubscriptionInfoResult(
  val groupName: String,
  val shareName: String
)
