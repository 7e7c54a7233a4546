/*
 * Holds a kotlinx-serializable request that adds an attachment, linking its own uuid to a parent
 * annotationId, with a content type, an optional note and a timestamp.
 */
package annotation.request

import annotation.entity.AnnotationAttachmentEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.ContentTypeNameSerializer
import serializers.DateSerializer
import java.util.Date

/**
 * attachmentIndex falls back to -1 when the input omits it.
 */
@Serializable
data class NewAnnotationAttachmentDTO(
    val uuid: String,
    @SerialName("annotationId")
    val annotationUuid: String,
    @Serializable(with = ContentTypeNameSerializer::class)
    val type: AnnotationAttachmentEntity.ContentType,
    val note: String?,
    @SerialName("updateTime")
    @Serializable(with = DateSerializer::class)
    val time: Date,
    val attachmentIndex: Int = -1,
)
