/*
 * Serializable record of an attachment tied to an annotation by uuid, holding a typed note and its
 * update time.
 */
package annotation

import annotation.entity.AnnotationAttachmentEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.ContentTypeNameSerializer
import serializers.DateSerializer
import java.util.Date

/**
 * On the wire, annotationUuid is keyed annotationId and time is keyed updatetime, while type and
 * time go through custom serializers.
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.annotation.AnnotationAttachmentDTO")
data class AnnotationAttachmentDto(
    val uuid: String,
    @SerialName("annotationId") val annotationUuid: String,
    @Serializable(with = ContentTypeNameSerializer::class) val type: AnnotationAttachmentEntity.ContentType,
    val note: String,
    @SerialName("updatetime") @Serializable(with = DateSerializer::class) val time: Date
)
