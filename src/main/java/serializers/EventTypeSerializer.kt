/*
 * Stores OpenAction as an integer code from 1 to 5 and reads it back. The codes are listed per
 * value, so they don't depend on the enum's declaration order.
 */
package serializers

import app.annotation.OpenAction
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EventTypeSerializer : KSerializer<OpenAction> {

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "EventType",
        kind = PrimitiveKind.INT,
    )

    override fun serialize(encoder: Encoder, value: OpenAction) {
        // Numbering starts at 1, so 0 is not a valid code. A new OpenAction must be added here
        // before the exhaustive when compiles.
        val expandedValue = when (value) {
            OpenAction.OPEN_DOCUMENT_VERSION -> 1
            OpenAction.OPEN_TRIAL_DOCUMENT_VERSION -> 2
            OpenAction.OPEN_PAGE -> 3
            OpenAction.OPEN_TRIAL_PAGE -> 4
            OpenAction.OPEN_URL -> 5
        }

        encoder.encodeInt(expandedValue)
    }

    override fun deserialize(decoder: Decoder): OpenAction {
        // Unknown codes, 0 included, decode to OPEN_DOCUMENT_VERSION rather than failing.
        return when (decoder.decodeInt()) {
            1 -> OpenAction.OPEN_DOCUMENT_VERSION
            2 -> OpenAction.OPEN_TRIAL_DOCUMENT_VERSION
            3 -> OpenAction.OPEN_PAGE
            4 -> OpenAction.OPEN_TRIAL_PAGE
            5 -> OpenAction.OPEN_URL
            else -> OpenAction.OPEN_DOCUMENT_VERSION
        }
    }
}
