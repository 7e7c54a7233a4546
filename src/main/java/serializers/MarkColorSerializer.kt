/*
 * Stores MarkColor as an integer code from 0 to 3 and reads it back through an explicit mapping in
 * each direction.
 */
package serializers

import annotation.entity.MarkColor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MarkColorSerializer : KSerializer<MarkColor> {

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "MarkColor",
        kind = PrimitiveKind.INT,
    )

    override fun serialize(encoder: Encoder, value: MarkColor) {
        // There is no else branch, so a new MarkColor needs a code here; serialize and deserialize
        // must stay mirrored.
        val code = when (value) {
            MarkColor.YELLOW -> 0
            MarkColor.GREEN -> 1
            MarkColor.PINK -> 2
            MarkColor.BLUE -> 3
        }
        encoder.encodeInt(code)
    }

    override fun deserialize(decoder: Decoder): MarkColor {
        // Codes outside 0 to 3, such as 4, decode to YELLOW instead of throwing.
        return when (decoder.decodeInt()) {
            0 -> MarkColor.YELLOW
            1 -> MarkColor.GREEN
            2 -> MarkColor.PINK
            3 -> MarkColor.BLUE
            else -> MarkColor.YELLOW
        }
    }
}
