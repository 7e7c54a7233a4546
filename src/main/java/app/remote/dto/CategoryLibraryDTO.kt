/*
 * Serializable category record with a numeric id, a name and an integer orderliness value.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.CategoryLibraryDTO")
data class CategoryLibraryDTO(
    val id: Long,
    val name: String,
    val orderliness: Int
)
