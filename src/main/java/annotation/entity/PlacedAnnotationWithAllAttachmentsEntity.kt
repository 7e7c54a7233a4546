/*
 * Loads an annotation with its placement, folders and every attachment row, then converts it into
 * an AnnotationWithAttachments that leaves out attachments marked deleted. The annotation part is
 * converted by reusing PlacedAnnotationEntity, so both views map the annotation the same way.
 */
package annotation.entity

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import app.annotation.AnnotationWithAttachments
import app.annotation.PlacedAnnotation
import app.annotation.SyncState

data class PlacedAnnotationWithAllAttachmentsEntity(
    @Embedded val place: AnnotationPlaceEntity,
    @Embedded val annotation: AnnotationEntity,

    @Relation(
        parentColumn = AnnotationEntity.UUID_FIELD,
        entityColumn = AnnotationFolderEntity.UUID_FIELD,
        associateBy = Junction(
            AnnotationToAnnotationFolderEntity::class,
            parentColumn = AnnotationToAnnotationFolderEntity.ANNOTATION_UUID_FIELD,
            entityColumn = AnnotationToAnnotationFolderEntity.FOLDER_UUID_FIELD,
        ),
    ) val folders: List<AnnotationFolderEntity>,

    @Relation(
        parentColumn = AnnotationEntity.UUID_FIELD,
        entityColumn = AnnotationAttachmentEntity.ANNOTATION_UUID_FIELD,
    ) val completeAttachmentsList: List<AnnotationAttachmentEntity>,
) {
    /**
     * This list is rebuilt on each access: rows whose syncState is Deleted are skipped, and the
     * others keep their order.
     */
    val activeAttachments: List<AnnotationAttachmentEntity>
        get() {
            val result = mutableListOf<AnnotationAttachmentEntity>()
            for (attachment in completeAttachmentsList) {
                if (attachment.syncState != SyncState.Deleted) {
                    result.add(attachment)
                }
            }
            return result
        }

    fun toAnnotationWithAttachments(): AnnotationWithAttachments {
        // This inherits that conversion's exception for a marked annotation without a mark color.
        val theAnnotation: PlacedAnnotation =
            PlacedAnnotationEntity(place, annotation, folders).toAnnotationEntity()
        val theAttachments = activeAttachments.mapNotNull { it.toDomain() }
        return AnnotationWithAttachments(theAnnotation, theAttachments)
    }
}
