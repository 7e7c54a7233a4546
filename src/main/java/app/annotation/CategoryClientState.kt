/*
 * Serializable record of one user category's name and document ids, encoded under the serial names
 * "name" and "docs".
 */
package app.annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.CategoryClientState")
data class CategoryClientState(
    @SerialName("name") val categoryName: String,
    @SerialName("docs") val documentIds: List<Long>,
)
