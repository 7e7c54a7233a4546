/*
 * Writes a list of MediaLibraryItemDTO as a single string holding its JSON text, so the outer
 * format sees a primitive string field rather than an array. Both directions use the default Json
 * instance with the item's generated serializer. An empty list becomes the text [].
 */
package serializers

import app.remote.dto.MediaLibraryItemDTO
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

object TreeNodeListSerializer : KSerializer<List<MediaLibraryItemDTO>> {

    override val descriptor = PrimitiveSerialDescriptor(
        serialName = "MediaLibraryList",
        kind = PrimitiveKind.STRING,
    )

    override fun serialize(encoder: Encoder, value: List<MediaLibraryItemDTO>) {
        encoder.encodeString(
            Json.encodeToString(
                ListSerializer(MediaLibraryItemDTO.serializer()),
                value
            )
        )
    }

    /**
     * The incoming value must be a string containing a JSON array. Malformed JSON, or keys not
     * declared in MediaLibraryItemDTO, make the default Json throw.
     */
    override fun deserialize(decoder: Decoder): List<MediaLibraryItemDTO> {
        return Json.decodeFromString(
            ListSerializer(MediaLibraryItemDTO.serializer()),
            decoder.decodeString()
        )
    }
}
