/*
 * Converts annotation folders between the server DTO, the stored entity and the domain
 * AnnotationFolder, and builds the sync request from an entity. Fields pass through unchanged
 * apart from renames.
 */
package annotation.entity

import app.annotation.AnnotationFolder
import app.annotation.SyncState
import annotation.AnnotationFolderDto
import request.AnnotationFolderSyncDTO

data class AnnotationFolderEntity(
    val uuid: String,
    val title: String?,
    val isOwned: Boolean,
    val isShared: Boolean,
    val shareName: String?,
    val version: Long,
    val syncState: SyncState
) {
    /**
     * Compares against the literal uuid "personal"; no other field is consulted.
     */
    val isPersonal get() = uuid == "personal"

    fun toDomain() =
        AnnotationFolder(
            uuid, title, isOwned, isShared, shareName, version, syncState
        )

    /**
     * Only uuid and title are sent; requireNotNull throws IllegalArgumentException when title is
     * null.
     */
    fun toDto() =
        AnnotationFolderSyncDTO(uuid, requireNotNull(title))

    companion object {
        const val UUID_FIELD = "uuid"

        // The DTO's name, master and shared become title, isOwned and isShared.
        fun fromDto(dtoFolder: AnnotationFolderDto, syncState: SyncState) =
            AnnotationFolderEntity(
                dtoFolder.uuid,
                dtoFolder.name,
                dtoFolder.master,
                dtoFolder.shared,
                dtoFolder.shareName,
                dtoFolder.version,
                syncState
            )

        fun fromDomain(domainFolder: AnnotationFolder) =
            AnnotationFolderEntity(
                domainFolder.uuid,
                domainFolder.title,
                domainFolder.isOwned,
                domainFolder.isShared,
                domainFolder.shareName,
                domainFolder.version,
                domainFolder.syncState
            )
    }
}
