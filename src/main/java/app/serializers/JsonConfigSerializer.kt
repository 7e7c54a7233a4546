/*
 * Converts ReaderAccountState to and from UTF-8 JSON for a DataStore, using one configured Json
 * instance for both reading and writing.
 */
package app.serializers

import androidx.datastore.core.Serializer
import app.settings.ReaderAccountState
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

object JsonConfigSerializer: Serializer<ReaderAccountState> {
	/**
	 * Unknown keys in stored JSON are skipped rather than failing the decode, so extra fields do
	 * not reset the state.
	 */
	private val json = Json { ignoreUnknownKeys = true }
	override suspend fun readFrom(stream: InputStream): ReaderAccountState {
		return try {
			json.decodeFromString(
				deserializer = ReaderAccountState.serializer(),
				string = stream.readBytes().decodeToString()
			)
		} catch (serialization: SerializationException) {
			// Any other decode error is printed and the default state is returned.
			serialization.printStackTrace()
			createDefault()
		}
	}

	override val defaultValue: ReaderAccountState get() = createDefault()

	fun createDefault(): ReaderAccountState {
		return ReaderAccountState()
	}

	override suspend fun writeTo(t: ReaderAccountState, output: OutputStream) {
		output.write(
			json.encodeToString(
				serializer = ReaderAccountState.serializer(),
				value = t
			).encodeToByteArray()
		)
	}
}
