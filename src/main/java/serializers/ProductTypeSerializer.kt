/*
 * Stores ProductKind as an uppercase string code and reads it back. The codes don't follow the
 * enum names: VERSION_SALE is SELLINGPRODUCT and DOCUMENT_SALE is ALLVERSIONS, so each pair must
 * be kept identical in both directions. Decoding matches exactly, case included, and throws
 * IllegalArgumentException with the received text for anything else.
 */
package serializers

import app.annotation.ProductKind
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ProductTypeSerializer : KSerializer<ProductKind> {

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "ProductType",
        kind = PrimitiveKind.STRING,
    )

    override fun serialize(encoder: Encoder, value: ProductKind) {
        // The when is exhaustive without else, so adding a ProductKind fails to compile until it
        // has a code here.
        val expandedValue = when (value) {
            ProductKind.VERSION_SALE -> "SELLINGPRODUCT"
            ProductKind.VERSION_RENT -> "VERSIONRENTPRODUCT"
            ProductKind.PACKET_SALE -> "SELLINGPACKET"
            ProductKind.DOCUMENT_SALE -> "ALLVERSIONS"
            ProductKind.DOCUMENT_RENT -> "DOCUMENTRENTPRODUCT"
            ProductKind.AR_SUBSCRIPTION -> "ARSUBSCRIPTION"
            ProductKind.NR_SUBSCRIPTION -> "NRSUBSCRIPTION"
        }

        encoder.encodeString(expandedValue)
    }

    override fun deserialize(decoder: Decoder): ProductKind {
        // A lowercase "sellingproduct" or the enum name "VERSION_SALE" is unknown and throws.
        return when (val type = decoder.decodeString()) {
            "SELLINGPRODUCT" -> ProductKind.VERSION_SALE
            "VERSIONRENTPRODUCT" -> ProductKind.VERSION_RENT
            "SELLINGPACKET" -> ProductKind.PACKET_SALE
            "ALLVERSIONS" -> ProductKind.DOCUMENT_SALE
            "DOCUMENTRENTPRODUCT" -> ProductKind.DOCUMENT_RENT
            "ARSUBSCRIPTION" -> ProductKind.AR_SUBSCRIPTION
            "NRSUBSCRIPTION" -> ProductKind.NR_SUBSCRIPTION
            else -> throw IllegalArgumentException("Unknown product type: '$type'.")
        }
    }
}
