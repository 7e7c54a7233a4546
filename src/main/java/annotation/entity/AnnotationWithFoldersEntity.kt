/*
 * Pairs an annotation with its folder links and flattens both into a sync DTO.
 */
package annotation.entity

import request.AnnotationSyncDTO
import java.util.Date

data class AnnotationWithFoldersEntity (
    val annotation: AnnotationEntity,
    val folders: List<AnnotationToAnnotationFolderEntity>
) {
    /**
     * A null markColor falls back to YELLOW, and the folder links become their uuids in list
     * order.
     */
    fun toModel(): AnnotationSyncDTO =
        AnnotationSyncDTO(annotation.uuid, annotation.markColor ?: MarkColor.YELLOW, annotation.type, Date(annotation.updateTimestamp), folders.map { it.folderUuid })
}
