package geometry.codec

import app.annotation.GaPath
import app.annotation.PathSegment
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [GaPath] as SVG-style path data: "M x y", "L x y" and "Q x1 y1 x2 y2" commands
 * separated by spaces, with the coordinates at full precision.
 */
object PathSerializer : KSerializer<GaPath> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("geometry.codec.Path", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: GaPath) =
        encoder.encodeString(value.operationsList.joinToString(" ") { segment ->
            when (segment) {
                is PathSegment.MoveTo -> "M ${segment.x} ${segment.y}"
                is PathSegment.LineTo -> "L ${segment.x} ${segment.y}"
                is PathSegment.QuadTo -> "Q ${segment.x1} ${segment.y1} ${segment.x2} ${segment.y2}"
            }
        })

    override fun deserialize(decoder: Decoder): GaPath {
        val tokens = decoder.decodeString().split(' ').filter { it.isNotEmpty() }
        val segments = mutableListOf<PathSegment>()
        var i = 0
        while (i < tokens.size) {
            val command = tokens[i]
            fun arg(n: Int) = tokens[i + n].toFloat()
            when (command) {
                "M" -> { segments += PathSegment.MoveTo(arg(1), arg(2)); i += 3 }
                "L" -> { segments += PathSegment.LineTo(arg(1), arg(2)); i += 3 }
                "Q" -> { segments += PathSegment.QuadTo(arg(1), arg(2), arg(3), arg(4)); i += 5 }
                else -> throw IllegalArgumentException("Unknown path command '$command'")
            }
        }
        return GaPath(segments)
    }
}
