/*
 * Converts ApiTokens to and from UTF-8 JSON for a DataStore, using the default Json instance in
 * both directions.
 */
package app.serializers

import androidx.datastore.core.Serializer
import app.settings.ApiTokens
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

object AccountSerializer : Serializer<ApiTokens> {
    override suspend fun readFrom(stream: InputStream): ApiTokens {
        return try {
            Json.decodeFromString(
                deserializer = ApiTokens.serializer(),
                string = stream.readBytes().decodeToString()
            )
        } catch (serialization: SerializationException) {
            // Malformed JSON, or a key ApiTokens does not declare, lands here; the error is
            // printed and a fresh default is returned instead of failing the read.
            serialization.printStackTrace()
            createDefault()
        }
    }

    /**
     * Each access builds a new instance.
     */
    override val defaultValue: ApiTokens get() = createDefault()

    fun createDefault(): ApiTokens = ApiTokens()

    override suspend fun writeTo(t: ApiTokens, output: OutputStream) =
        output.write(Json
            .encodeToString(
                serializer = ApiTokens.serializer(),
                value = t
            )
            .encodeToByteArray()
        )
}
