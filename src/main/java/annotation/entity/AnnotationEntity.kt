/*
 * Builds stored annotation rows from server DTOs and from placed domain annotations. Each row has
 * a kind and a mark colour, and both paths keep the colour only for MARKED annotations.
 */
package annotation.entity

import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import app.annotation.SyncState
import annotation.AnnotationDto

data class AnnotationEntity(
    val uuid: String,
    val type: AnnotationKind,
    val markColor: MarkColor?,
    val updateTimestamp: Long,
    val syncState: SyncState
) {
    companion object {
        const val UUID_FIELD = "uuid"

        /**
         * The DTO colour is dropped unless the type is MARKED, so a BOOKMARK DTO that carries a
         * colour is stored with null.
         */
        fun fromDto(
            annotationDTO: AnnotationDto,
            syncState: SyncState
        ) =
            AnnotationEntity(
                annotationDTO.uuid,
                annotationDTO.type,
                if (annotationDTO.type == AnnotationKind.MARKED) annotationDTO.color else null,
                annotationDTO.time.time,
                syncState
            )

        /**
         * Kind and colour are both derived from the reader state. For example, Content.Partial
         * gives MARKED with GREEN, while Loading gives BOOKMARK with no colour.
         */
        fun fromDomain(
            domainAnnotation: PlacedAnnotation
        ) =
            AnnotationEntity(
                domainAnnotation.uuid,
                when (domainAnnotation.type) {
                    ReaderState.Loading -> AnnotationKind.BOOKMARK
                    ReaderState.Failed -> AnnotationKind.GRAPHIC
                    ReaderState.Idle -> AnnotationKind.UNDERLINE
                    ReaderState.Content.Full,
                    ReaderState.Content.Partial,
                    ReaderState.Content.Cached,
                    ReaderState.Content.Stale -> AnnotationKind.MARKED
                    ReaderState.Empty -> AnnotationKind.STRIKETHROUGH
                },
                when (domainAnnotation.type) {
                    // Non-null exactly for the four Content states, which are the same states
                    // mapped to MARKED above.
                    ReaderState.Loading, ReaderState.Failed, ReaderState.Idle, ReaderState.Empty -> null
                    ReaderState.Content.Cached -> MarkColor.PINK
                    ReaderState.Content.Full -> MarkColor.BLUE
                    ReaderState.Content.Partial -> MarkColor.GREEN
                    ReaderState.Content.Stale -> MarkColor.YELLOW
                },
                domainAnnotation.updateTimestamp,
                domainAnnotation.syncState
            )
    }
}
