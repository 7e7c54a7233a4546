/*
 * Converts AppState to and from UTF-8 JSON for a DataStore, with the default Json instance on both
 * paths.
 */
package app.serializers

import androidx.datastore.core.Serializer
import app.settings.AppState
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

object ProfileSerializer : Serializer<AppState> {
	override suspend fun readFrom(stream: InputStream): AppState {
		return try {
			Json.decodeFromString(
				deserializer = AppState.serializer(),
				string = stream.readBytes().decodeToString()
			)
		}
		catch (throwable: SerializationException) {
			// On malformed or unexpected JSON the trace is printed and a new AppState is returned
			// in place of the stored one.
			throwable.printStackTrace()
			createDefault()
		}
	}

	/**
	 * Built anew on every access.
	 */
	override val defaultValue: AppState get() = createDefault()

	fun createDefault(): AppState {
		return AppState()
	}

	override suspend fun writeTo(t: AppState, output: OutputStream) {
		return output.write(
			Json.encodeToString(
				serializer = AppState.serializer(),
				value = t
			).encodeToByteArray()
		)
	}
}
