/*
 * Serializable request body with six required string fields; none has a default, so decoding needs
 * all of them.
 */
package annotation.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name stays the same if the class is renamed or moved.
 */
@Serializable
@SerialName("de.examplesoft.lookup.data.model.remote.request.RegisterInstallationRequestBody")
data class RegisterInstallationRequestBody(
    val bid: String,
    val ifv: String,
    val platform: String,
    val name: String,
    val type: String,
    val os: String
)
