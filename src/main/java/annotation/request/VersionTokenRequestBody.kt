/*
 * Serializable request body with an id, two booleans, and lists of LoginPasswordDTO and
 * DocumentFormat values.
 */
package annotation.request

import app.remote.dto.DocumentFormat
import app.remote.dto.LoginPasswordDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs all five.
 */
@Serializable
@SerialName("de.examplesoft.lookup.data.model.remote.request.VersionTokenRequestBody")
data class VersionTokenRequestBody(
    val id: Long,
    val trial: Boolean,
    val paks: List<LoginPasswordDTO>,
    val formats: List<DocumentFormat>,
    val readerBinding: Boolean
)
