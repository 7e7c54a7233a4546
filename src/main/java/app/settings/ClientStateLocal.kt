/*
 * Holds a state string with its Long timestamp; @SerialName fixes the serialized type name
 * regardless of the Kotlin package.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.lookup.domain.model.datastore.ClientStateLocal")
data class ClientStateLocal constructor(
    val state: String,
    val timestamp: Long,
)
