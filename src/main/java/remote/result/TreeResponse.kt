package remote.result

import app.remote.dto.MediaLibraryItemDTO
import serializers.TreeNodeListSerializer
import kotlinx.serialization.Serializable

/**
 * tree is decoded by TreeNodeListSerializer instead of the default list serializer.
 */
@Serializable
data class TreeResponse (
  @Serializable(with = TreeNodeListSerializer::class)
  val tree: List<MediaLibraryItemDTO>,
  val modifiedAt: Long
)
