/*
 * Serializable word on a page with the boxes it covers.
 */
package app.annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The encoded form uses the keys w and b, not the property names.
 */
@Serializable
@SerialName("de.peltetro.lookup.domain.model.PageWord")
data class PageWord(
        @SerialName("w")
        val word : String,
        @SerialName("b")
        val boxList : List<Box>
)
