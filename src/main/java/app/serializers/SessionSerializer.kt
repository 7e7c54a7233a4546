/*
 * Converts UserPreferences to and from UTF-8 JSON for a DataStore, reading the whole stream before
 * decoding.
 */
package app.serializers

import androidx.datastore.core.Serializer
import app.settings.UserPreferences
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

object SessionSerializer : Serializer<UserPreferences> {
	override suspend fun readFrom(stream: InputStream): UserPreferences {
		return try {
			Json.decodeFromString(
				deserializer = UserPreferences.serializer(),
				string = stream.readBytes().decodeToString()
			)
		} catch (serialization: SerializationException) {
			// Only SerializationException is caught, so a failing stream read still propagates to
			// the caller.
			serialization.printStackTrace()
			createDefault()
		}
	}

	override val defaultValue: UserPreferences get() = createDefault()

	fun createDefault(): UserPreferences {
		return UserPreferences()
	}

	/**
	 * Writes the encoded bytes in one call and returns the Unit result of write.
	 */
	override suspend fun writeTo(t: UserPreferences, output: OutputStream) =
		output.write(
			Json.encodeToString(
				serializer = UserPreferences.serializer(),
				value = t
			).encodeToByteArray()
		)
}
