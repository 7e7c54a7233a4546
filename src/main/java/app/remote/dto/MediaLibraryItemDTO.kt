package app.remote.dto

import app.annotation.FileNode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire names "isnew" and "readrights" differ from the property names; isNew has no default, so a
 * payload without "isnew" fails to decode. readRights becomes true only for "true" in any case,
 * else false.
 */
@Serializable
data class MediaLibraryItemDTO(
    val name: String,
    val id: Long? = null,
    val nodeId: Long?= null,
    val teaserExists: Boolean? = null,
    @SerialName("isnew")
    val isNew: Boolean,
    @SerialName("readrights")
    val readRights: String?=null,
    val children: List<MediaLibraryItemDTO>? = null
) {
    /**
     * Children that are neither folder nor file are dropped from the tree rather than failing it.
     */
    companion object
    // Items with a nodeId are folders, items with only an id are files; anything else is dropped.
    fun toFileNode(): FileNode? = if (nodeId != null) FileNode.Folder(
        nodeId, name, isNew, teaserExists ?: false, children?.mapNotNull { it.toFileNode() } ?: emptyList()
    ) else id?.let { FileNode.File2(it,name, isNew, readRights?.toBoolean() ?: false) }
}
