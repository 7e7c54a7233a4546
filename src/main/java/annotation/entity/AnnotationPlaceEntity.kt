/*
 * Holds one annotated span, given by page and word indices, with its text, version and sync state.
 * Incoming DTOs are normalized and copied in, domain AnnotationPlace2 objects are mapped field for
 * field in both directions, and two outgoing DTOs carry the span with the timestamp wrapped in a
 * Date.
 */
package annotation.entity

import annotation.AnnotationPlaceDTO
import annotation.request.ModifiedAnnotationPlaceDTO
import annotation.request.NewAnnotationPlaceDTO
import app.annotation.AnnotationPlace2
import app.annotation.SyncState
import java.util.Date

data class AnnotationPlaceEntity(
    val uuid: String,

    val annotationUuid: String,

    val versionId: Long,

    val updateTimestamp: Long,

    val syncState: SyncState,

    val pageFromIndex: Int,
    val pageToIndex: Int,
    val wordStartIndex: Int,
    val wordEndIndex: Int,

    val annotatedText: String,
) {
    companion object {
        fun fromDto(annotationPlaceDTO: AnnotationPlaceDTO, syncState: SyncState, annotatedText: String): AnnotationPlaceEntity {
            // normalize() runs before any field is read, so the entity keeps the normalized page
            // and word values, not the raw ones; syncState and annotatedText come from the caller,
            // not the DTO.
            val dto = annotationPlaceDTO.normalize()

            // dto.time.time turns the Date into epoch milliseconds for updateTimestamp.
            return AnnotationPlaceEntity(
                dto.uuid,
                dto.annotationUuid,
                dto.versionId,
                dto.time.time,
                syncState,
                dto.startPage,
                dto.endPage,
                dto.startWord,
                dto.endWord,
                annotatedText
            )
        }

        fun fromDomain(domainAnnotationPlace: AnnotationPlace2): AnnotationPlaceEntity = AnnotationPlaceEntity(
            domainAnnotationPlace.uuid,
            domainAnnotationPlace.annotationUuid,
            domainAnnotationPlace.versionId,
            domainAnnotationPlace.updateTimestamp,
            domainAnnotationPlace.syncState,
            domainAnnotationPlace.pageFromIndex,
            domainAnnotationPlace.pageToIndex,
            domainAnnotationPlace.wordStartIndex,
            domainAnnotationPlace.wordEndIndex,
            domainAnnotationPlace.annotatedText
        )
    }

    /**
     * AnnotationPlace2 takes annotatedText, updateTimestamp and syncState after the word indices,
     * unlike this class, so keep the order in step when either constructor changes.
     */
    fun toIndexEntity() = AnnotationPlace2(
        uuid, annotationUuid, versionId, pageFromIndex, pageToIndex, wordStartIndex, wordEndIndex, annotatedText, updateTimestamp, syncState
    )

    /**
     * Sends only uuid, span and time; toRecord below also adds annotationUuid and versionId.
     */
    fun toPlaceRecord() = ModifiedAnnotationPlaceDTO(
        uuid,
        pageFromIndex,
        pageToIndex,
        wordStartIndex,
        wordEndIndex,
        Date(updateTimestamp)
    )

    fun toRecord() = NewAnnotationPlaceDTO(
        uuid,
        annotationUuid,
        versionId,
        pageFromIndex,
        pageToIndex,
        wordStartIndex,
        wordEndIndex,
        Date(updateTimestamp)
    )
}
