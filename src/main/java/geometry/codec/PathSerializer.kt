/*
 * Serialization joins the segments into one string. Deserialization splits that string into tokens
 * and reads each command letter followed by its fixed count of numbers. number() advances a shared
 * index as it reads.
 */
package geometry.codec

import app.annotation.GaPath
import app.annotation.PathSegment
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [GaPath] as one string of path commands, the letters [PathSegment] prints:
 * `M x y`, `L x y` and `Q x1 y1 x2 y2`, separated by spaces. Numbers are written in full, so a
 * path reads back equal.
 */
object PathSerializer : KSerializer<GaPath> {

    override val descriptor = PrimitiveSerialDescriptor("geometry.codec.Path", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: GaPath) {
        encoder.encodeString(value.operationsList.joinToString(" ") {
            when (it) {
                is PathSegment.MoveTo -> "M ${it.x} ${it.y}"
                is PathSegment.LineTo -> "L ${it.x} ${it.y}"
                is PathSegment.QuadTo -> "Q ${it.x1} ${it.y1} ${it.x2} ${it.y2}"
            }
        })
    }

    override fun deserialize(decoder: Decoder): GaPath {
        val text = decoder.decodeString()
        // Commas, newlines and tabs also separate tokens, and empty pieces are dropped, so "M 1,2
        // L 3 4" reads as two segments.
        val tokens = text.split(' ', ',', '\n', '\t').filter { it.isNotEmpty() }
        val segments = mutableListOf<PathSegment>()
        var i = 0
        // A missing or non-numeric token, as in "L 1", ends parsing with an exception that quotes
        // the whole path.
        fun number(): Float = tokens.getOrNull(i++)?.toFloatOrNull()
            ?: throw SerializationException("Bad number in path \"$text\"")
        while (i < tokens.size) {
            // Arguments are evaluated left to right, so each number() call reads the next token in
            // order.
            segments += when (tokens[i++]) {
                "M" -> PathSegment.MoveTo(number(), number())
                "L" -> PathSegment.LineTo(number(), number())
                "Q" -> PathSegment.QuadTo(number(), number(), number(), number())
                else -> throw SerializationException("Unknown command ${tokens[i - 1]} in path \"$text\"")
            }
        }
        return GaPath(segments)
    }
}
