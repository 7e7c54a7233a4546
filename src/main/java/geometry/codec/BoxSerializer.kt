package geometry.codec

import app.annotation.Box
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.FloatArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [Box] as the array `[minX, minY, dx, dy]`, in the order the class declares them.
 */
object BoxSerializer : KSerializer<Box> {
    private val delegate = FloatArraySerializer()

    override val descriptor: SerialDescriptor = SerialDescriptor("geometry.codec.Box", delegate.descriptor)

    override fun serialize(encoder: Encoder, value: Box) =
        encoder.encodeSerializableValue(delegate, floatArrayOf(value.minX, value.minY, value.dx, value.dy))

    override fun deserialize(decoder: Decoder): Box {
        val values = decoder.decodeSerializableValue(delegate)
        require(values.size == 4) { "A box needs 4 numbers, got ${values.size}" }
        return Box(values[0], values[1], values[2], values[3])
    }
}
