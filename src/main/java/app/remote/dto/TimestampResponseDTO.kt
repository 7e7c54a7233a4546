/*
 * Serializable response wrapper holding one Long timestamp value.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.TimestampResponseDTO")
data class TimestampResponseDTO(val timestamp: Long)
