package remote.result

import app.remote.dto.MediaLibraryItem
import app.remote.serializer.MediaLibraryTreeSerializer
import kotlinx.serialization.Serializable

/**
 * tree is decoded by MediaLibraryTreeSerializer instead of the default list serializer.
 */
@Serializable
data class TreeResponse (
  @Serializable(with = MediaLibraryTreeSerializer::class)
  val tree: List<MediaLibraryItem>,
  val modifiedAt: Long
)
