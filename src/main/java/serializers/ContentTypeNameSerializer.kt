/*
 * Stores ContentType as a string name and reads it back. Most names equal the value's identifier,
 * but Audio is written as Sound and Link as URL, so a wire name can't be derived from the
 * identifier. Decoding matches the text exactly, case included, and any other string throws
 * IllegalArgumentException, which aborts decoding.
 */
package serializers

import annotation.entity.AnnotationAttachmentEntity
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ContentTypeNameSerializer : KSerializer<AnnotationAttachmentEntity.ContentType> {

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "ContentType",
        kind = PrimitiveKind.STRING,
    )

    override fun serialize(encoder: Encoder, value: AnnotationAttachmentEntity.ContentType) {
        // With no else branch, every ContentType needs a string here before the code compiles.
        // Keep each string in step with the matching branch in deserialize.
        val expandedValue = when (value) {
            AnnotationAttachmentEntity.ContentType.Text -> "Text"
            AnnotationAttachmentEntity.ContentType.Audio -> "Sound"
            AnnotationAttachmentEntity.ContentType.Image -> "Image"
            AnnotationAttachmentEntity.ContentType.GaDrawing -> "GaDrawing"
            AnnotationAttachmentEntity.ContentType.GaText -> "GaText"
            AnnotationAttachmentEntity.ContentType.PDF -> "PDF"
            AnnotationAttachmentEntity.ContentType.Link -> "URL"
        }

        encoder.encodeString(expandedValue)
    }

    override fun deserialize(decoder: Decoder): AnnotationAttachmentEntity.ContentType {
        // A lowercase "text" or the identifier "Audio" is unknown here and throws.
        return when (val type = decoder.decodeString()) {
            "Text" -> AnnotationAttachmentEntity.ContentType.Text
            "Sound" -> AnnotationAttachmentEntity.ContentType.Audio
            "Image" -> AnnotationAttachmentEntity.ContentType.Image
            "GaDrawing" -> AnnotationAttachmentEntity.ContentType.GaDrawing
            "GaText" -> AnnotationAttachmentEntity.ContentType.GaText
            "PDF" -> AnnotationAttachmentEntity.ContentType.PDF
            "URL" -> AnnotationAttachmentEntity.ContentType.Link
            else -> throw IllegalArgumentException("Can't decode '$type' attachment content type.")
        }
    }
}
