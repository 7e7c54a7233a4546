package annotation.entity

import android.net.Uri
import app.annotation.Annotation2
import app.annotation.Annotation2.AudioAnnotation
import app.annotation.Annotation2.GaDrawingAnnotation
import app.annotation.Annotation2.GaTextAnnotation
import app.annotation.Annotation2.ImageAnnotation
import app.annotation.Annotation2.LinkAnnotation
import app.annotation.Annotation2.TextAnnotation
import app.annotation.Annotation2.TitleAnnotation
import app.annotation.GaMatrix
import app.annotation.SyncState
import annotation.AnnotationAttachmentDto
import annotation.entity.AnnotationAttachmentEntity.ContentType.*
import annotation.request.ModifiedAnnotationAttachmentDTO
import annotation.request.NewAnnotationAttachmentDTO
import java.util.Date
import kotlin.math.roundToInt

/**
 * Row form of one attachment: annotationUuid ties it to its parent annotation, and content is a
 * nullable string whose meaning depends on contentType. updateTimestamp is epoch milliseconds and
 * becomes a Date in every DTO built here.
 */
data class AnnotationAttachmentEntity(
    val uuid: String,
    val annotationUuid: String,
    val contentType: ContentType,
    val content: String?,
    val updateTimestamp: Long,
    val syncState: SyncState
) {
    // Ga attachments keep their payload as JSON in content; a payload that cannot be decoded yields null.
    fun toDomain(): Annotation2? = when (contentType) {
        // A null text comes back as an empty string, so a Text entity always yields a
        // TextAnnotation.
        Text -> TextAnnotation(uuid, annotationUuid, content ?: "", updateTimestamp, syncState)
        Image -> ImageAnnotation(uuid, annotationUuid, updateTimestamp, syncState)
        Audio -> AudioAnnotation(uuid, annotationUuid, updateTimestamp, syncState)
        // The content string goes straight to Uri.parse outside any try, so anything that call
        // throws reaches the caller instead of becoming null.
        Link -> LinkAnnotation(
            uuid,
            annotationUuid,
            Uri.parse(content),
            updateTimestamp,
            syncState
        )
        // PDF attachments carry only a title string, which also defaults to empty.
        PDF -> TitleAnnotation(uuid, annotationUuid, content ?: "", updateTimestamp, syncState)
        // requireNotNull throws inside the try, so missing content is caught and also gives null.
        // The matrix list is read by index 0 to 3 as scaleX, scaleY, translateX, translateY, the
        // same order fromDomain writes. Because the let runs after the catch, a list with fewer
        // than four entries throws IndexOutOfBoundsException to the caller.
        GaDrawing -> try {
            json.decodeFromString(
                GaDrawingContent.serializer(),
                requireNotNull(content)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }?.let { drawing ->
            GaDrawingAnnotation(
                uuid,
                annotationUuid,
                drawing.thickness,
                drawing.opacity,
                drawing.color.toColor(),
                GaMatrix(
                    scaleX = drawing.matrix[0].toFloat(),
                    scaleY = drawing.matrix[1].toFloat(),
                    translateX = drawing.matrix[2].toFloat(),
                    translateY = drawing.matrix[3].toFloat()
                ),
                drawing.path,
                updateTimestamp,
                syncState
            )
        }

        // fontSize is rounded with roundToInt, so 12.5 becomes 13. fromDomain writes an Int as a
        // float, so a round trip keeps the value. As with drawings, null content is caught and
        // yields null.
        GaText -> try {
            json.decodeFromString(
                GaTextContent.serializer(),
                requireNotNull(content)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }?.let { text ->
            GaTextAnnotation(
                uuid,
                annotationUuid,
                text.box,
                text.fontSize.roundToInt(),
                text.fontColor.toColor(),
                text.borderThickness,
                text.borderColor.toColor(),
                text.backgroundColor.toColor(),
                text.text,
                updateTimestamp,
                syncState
            )
        }
    }

    /**
     * Builds the update request for an existing attachment. Only uuid, content and the timestamp
     * as a Date are sent, so a changed contentType or parent annotation is not carried.
     */
    fun toAttachmentRecord() =
        ModifiedAnnotationAttachmentDTO(
            uuid,
            content,
            Date(updateTimestamp)
        )

    /**
     * Builds the creation request, which also needs the parent annotation, the content type and
     * the caller's attachmentIndex, passed through unchanged.
     */
    fun toIndexedRecord(attachmentIndex: Int) =
        NewAnnotationAttachmentDTO(
            uuid,
            annotationUuid,
            contentType,
            content,
            Date(updateTimestamp),
            attachmentIndex
        )

    enum class ContentType {
        Text,
        Image,
        Audio,
        Link,
        PDF,
        GaDrawing,
        GaText;

        // True for kinds whose payload is not held in content: fromDomain stores null for Image
        // and Audio, and only a title for PDF.
        val isBinaryContent: Boolean
            get() = when (this) {
                Text, Link, GaDrawing, GaText -> false
                Image, Audio, PDF -> true
            }
    }

    companion object {
        /**
         * Spelled exactly like the annotationUuid property, so the two must stay identical if
         * either is renamed.
         */
        const val ANNOTATION_UUID_FIELD = "annotationUuid"

        /**
         * The DTO's note field becomes content, and its time is stored as epoch milliseconds.
         */
        fun fromDto(attachmentDTO: AnnotationAttachmentDto, syncState: SyncState) =
            AnnotationAttachmentEntity(
                attachmentDTO.uuid, attachmentDTO.annotationUuid, attachmentDTO.type,
                attachmentDTO.note, attachmentDTO.time.time, syncState
            )

        fun fromDomain(domainAttachment: Annotation2): AnnotationAttachmentEntity =
            when (domainAttachment) {
                is TextAnnotation -> AnnotationAttachmentEntity(
                    domainAttachment.uuid,
                    domainAttachment.annotationUuid,
                    Text,
                    domainAttachment.text,
                    domainAttachment.updateTimestamp,
                    domainAttachment.syncState
                )

                is ImageAnnotation -> AnnotationAttachmentEntity(
                    domainAttachment.uuid,
                    domainAttachment.annotationUuid,
                    Image,
                    null,
                    domainAttachment.updateTimestamp,
                    domainAttachment.syncState
                )

                is AudioAnnotation -> AnnotationAttachmentEntity(
                    domainAttachment.uuid,
                    domainAttachment.annotationUuid,
                    Audio,
                    null,
                    domainAttachment.updateTimestamp,
                    domainAttachment.syncState
                )

                is LinkAnnotation -> AnnotationAttachmentEntity(
                    domainAttachment.uuid,
                    domainAttachment.annotationUuid,
                    Link,
                    domainAttachment.uri.toString(),
                    domainAttachment.updateTimestamp,
                    domainAttachment.syncState
                )

                is TitleAnnotation -> AnnotationAttachmentEntity(
                    domainAttachment.uuid,
                    domainAttachment.annotationUuid,
                    PDF,
                    domainAttachment.title,
                    domainAttachment.updateTimestamp,
                    domainAttachment.syncState
                )

                is GaDrawingAnnotation -> GaDrawingContent(
                    domainAttachment.thickness,
                    domainAttachment.opacity,
                    domainAttachment.color.toRgbList(),
                    listOf(
                        domainAttachment.gaMatrix.scaleX,
                        domainAttachment.gaMatrix.scaleY,
                        domainAttachment.gaMatrix.translateX,
                        domainAttachment.gaMatrix.translateY
                    ),
                    Date(domainAttachment.updateTimestamp),
                    domainAttachment.path
                ).let { drawing ->
                    AnnotationAttachmentEntity(
                        domainAttachment.uuid,
                        domainAttachment.annotationUuid,
                        GaDrawing,
                        json.encodeToString(GaDrawingContent.serializer(), drawing),
                        domainAttachment.updateTimestamp,
                        domainAttachment.syncState
                    )
                }

                is GaTextAnnotation -> GaTextContent(
                    domainAttachment.box,
                    domainAttachment.fontSize.toFloat(),
                    domainAttachment.fontColor.toRgbList(),
                    domainAttachment.borderThickness,
                    domainAttachment.borderColor.toRgbListOrNull(),
                    domainAttachment.backgroundColor.toRgbListOrNull(),
                    domainAttachment.text,
                    Date(domainAttachment.updateTimestamp)
                ).let { text ->
                    AnnotationAttachmentEntity(
                        domainAttachment.uuid,
                        domainAttachment.annotationUuid,
                        GaText,
                        json.encodeToString(GaTextContent.serializer(), text),
                        domainAttachment.updateTimestamp,
                        domainAttachment.syncState
                    )
                }
            }
    }
}
