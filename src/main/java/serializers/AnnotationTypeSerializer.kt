/*
 * Stores AnnotationKind as a fixed integer code from 0 to 4 and reads it back. The codes are
 * written out per value, so they don't depend on the enum's declaration order.
 */
package serializers

import annotation.entity.AnnotationKind
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AnnotationTypeSerializer : KSerializer<AnnotationKind> {

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "AnnotationTypeLocal",
        kind = PrimitiveKind.INT,
    )

    override fun serialize(encoder: Encoder, value: AnnotationKind) {
        // The when has no else, so adding an AnnotationKind fails to compile until it is given a
        // code here.
        val expandedValue = when (value) {
            AnnotationKind.MARKED -> 0
            AnnotationKind.UNDERLINE -> 1
            AnnotationKind.STRIKETHROUGH -> 2
            AnnotationKind.BOOKMARK -> 3
            AnnotationKind.GRAPHIC -> 4
        }

        encoder.encodeInt(expandedValue)
    }

    override fun deserialize(decoder: Decoder): AnnotationKind {
        // Any code outside 0 to 4, such as 5 or -1, decodes to MARKED rather than failing.
        return when (decoder.decodeInt()) {
            0 -> AnnotationKind.MARKED
            1 -> AnnotationKind.UNDERLINE
            2 -> AnnotationKind.STRIKETHROUGH
            3 -> AnnotationKind.BOOKMARK
            4 -> AnnotationKind.GRAPHIC
            else -> AnnotationKind.MARKED
        }
    }
}
