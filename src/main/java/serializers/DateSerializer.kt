/*
 * Writes a Date as text in the pattern yyyy-MM-dd HH:mm:ss in UTC and parses it back. One
 * SimpleDateFormat instance serves both directions.
 */
package serializers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateSerializer : KSerializer<Date> {

    /**
     * Locale.US keeps digits fixed whatever the device locale, and UTC makes the text independent
     * of the device time zone. The pattern has no milliseconds, so a round trip truncates to whole
     * seconds.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "Date",
        kind = PrimitiveKind.STRING,
    )

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(formatter.format(value))
    }

    override fun deserialize(decoder: Decoder): Date {
        // Text that doesn't fit the pattern makes parse throw ParseException; requireNotNull turns
        // a null result into IllegalArgumentException.
        return requireNotNull(formatter.parse(decoder.decodeString()))
    }
}
