/*
 * Combines an annotation row, its placement and its folders, which Room fills in through the
 * annotation-to-folder junction table, and converts them into a PlacedAnnotation. The annotation
 * kind picks the ReaderState, and for marked annotations the mark color picks it.
 */
package annotation.entity

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState

data class PlacedAnnotationEntity(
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
    )
    val folders: List<AnnotationFolderEntity>,
) {
    fun toAnnotationEntity(): PlacedAnnotation {
        val readerState = when (annotation.type) {
            // Marked annotations take their state from the mark color; for example, GREEN yields
            // ReaderState.Content.Partial.
            AnnotationKind.MARKED -> when (annotation.markColor) {
                MarkColor.YELLOW -> ReaderState.Content.Stale
                MarkColor.GREEN -> ReaderState.Content.Partial
                MarkColor.PINK -> ReaderState.Content.Cached
                MarkColor.BLUE -> ReaderState.Content.Full
                // A marked row without a color cannot be mapped, and the whole conversion fails.
                null -> throw IllegalArgumentException("`Marked` annotation entity should always have non-null `markColor`!")
            }

            AnnotationKind.STRIKETHROUGH -> ReaderState.Empty
            AnnotationKind.UNDERLINE -> ReaderState.Idle
            AnnotationKind.BOOKMARK -> ReaderState.Loading
            // With no else branch, this expression must cover every AnnotationKind to compile.
            AnnotationKind.GRAPHIC -> ReaderState.Failed
        }

        // The arguments are positional, so their order must match the PlacedAnnotation
        // constructor.
        return PlacedAnnotation(
            annotation.uuid,
            folders.map { it.toDomain() },
            readerState,
            place.toIndexEntity(),
            annotation.updateTimestamp,
            annotation.syncState
        )
    }
}
