/*
 * Builds its Json once per instance, so everyone reading json shares the same settings.
 */
package json

import kotlinx.serialization.json.Json

/**
 * The one kotlinx Json configuration of the app: the REST client's converter reads and writes
 * with it. Unknown keys from the server are skipped and default values are sent.
 */
class JsonSerializer {
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
