/*
 * Stores ContentType as an integer code from 0 to 6 and reads it back, using the same value order
 * as ContentTypeNameSerializer. Unlike the fallbacks in the other integer serializers here, an
 * unknown code throws IllegalArgumentException naming the number.
 */
package serializers

import annotation.entity.AnnotationAttachmentEntity
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ContentTypeOrdinalSerializer : KSerializer<AnnotationAttachmentEntity.ContentType> {

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "ContentType",
        kind = PrimitiveKind.INT,
    )

    override fun serialize(encoder: Encoder, value: AnnotationAttachmentEntity.ContentType) {
        // The when has no else, so a new ContentType must get a code before it compiles. Codes
        // already written must keep their meaning, or stored values decode as a different type.
        val expandedValue = when (value) {
            AnnotationAttachmentEntity.ContentType.Text -> 0
            AnnotationAttachmentEntity.ContentType.Audio -> 1
            AnnotationAttachmentEntity.ContentType.Image -> 2
            AnnotationAttachmentEntity.ContentType.GaDrawing -> 3
            AnnotationAttachmentEntity.ContentType.GaText -> 4
            AnnotationAttachmentEntity.ContentType.PDF -> 5
            AnnotationAttachmentEntity.ContentType.Link -> 6
        }

        encoder.encodeInt(expandedValue)
    }

    override fun deserialize(decoder: Decoder): AnnotationAttachmentEntity.ContentType {
        // For example, 7 or -1 throws, and the message contains that number.
        return when (val type = decoder.decodeInt()) {
            0 -> AnnotationAttachmentEntity.ContentType.Text
            1 -> AnnotationAttachmentEntity.ContentType.Audio
            2 -> AnnotationAttachmentEntity.ContentType.Image
            3 -> AnnotationAttachmentEntity.ContentType.GaDrawing
            4 -> AnnotationAttachmentEntity.ContentType.GaText
            5 -> AnnotationAttachmentEntity.ContentType.PDF
            6 -> AnnotationAttachmentEntity.ContentType.Link
            else -> throw IllegalArgumentException("Can't decode '$type' attachment content type.")
        }
    }
}
