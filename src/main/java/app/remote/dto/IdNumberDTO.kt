/*
 * Serializable pairing of a Long id with an Int number.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.IdNumberDTO")
data class IdNumberDTO(
    val id: Long,
    val number: Int,
)
