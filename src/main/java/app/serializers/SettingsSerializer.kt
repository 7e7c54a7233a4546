/*
 * Converts AnnotationsSyncState to and from UTF-8 JSON for a DataStore: readFrom decodes the full
 * stream and writeTo writes the encoded text.
 */
package app.serializers

import androidx.datastore.core.Serializer
import app.settings.AnnotationsSyncState
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

object SettingsSerializer : Serializer<AnnotationsSyncState> {

    override suspend fun readFrom(stream: InputStream): AnnotationsSyncState {
        return try {
            Json.decodeFromString(
                deserializer = AnnotationsSyncState.serializer(),
                string = stream.readBytes().decodeToString()
            )
        } catch (serialization: SerializationException) {
            // Undecodable content, including keys the class lacks under the default Json, is
            // printed and replaced by a default value.
            serialization.printStackTrace()
            createDefault()
        }
    }

    /**
     * Each read of defaultValue calls createDefault, yielding a fresh instance.
     */
    override val defaultValue: AnnotationsSyncState get() = createDefault()

    fun createDefault(): AnnotationsSyncState {
        return AnnotationsSyncState()
    }

    override suspend fun writeTo(t: AnnotationsSyncState, output: OutputStream) {
        return output.write(
            Json.encodeToString(
                serializer = AnnotationsSyncState.serializer(),
                value = t
            ).encodeToByteArray()
        )
    }
}
