/*
 * Serializes a Box through a list-of-Float serializer, so it appears in a format as a plain array
 * of four numbers.
 */
package geometry.codec

import app.annotation.Box
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [Box] as the array `[minX, minY, dx, dy]`, the order of its constructor.
 */
object BoxSerializer : KSerializer<Box> {

    private val delegate = ListSerializer(Float.serializer())

    /**
     * The descriptor wraps the list's descriptor under this serial name, so formats treat a box as
     * a list.
     */
    override val descriptor: SerialDescriptor =
        SerialDescriptor("geometry.codec.Box", delegate.descriptor)

    override fun serialize(encoder: Encoder, value: Box) {
        encoder.encodeSerializableValue(delegate, listOf(value.minX, value.minY, value.dx, value.dy))
    }

    override fun deserialize(decoder: Decoder): Box {
        val values = decoder.decodeSerializableValue(delegate)
        // Exactly four numbers are accepted. A list such as [1, 2, 3] fails instead of building a
        // partial box.
        if (values.size != 4) throw SerializationException("A box needs 4 numbers, got $values")
        return Box(values[0], values[1], values[2], values[3])
    }
}
