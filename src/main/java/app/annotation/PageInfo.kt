/*
 * Serializable page description with bounding box, numeric id and optional label.
 */
package app.annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing label decodes to null.
 */
@Serializable
@SerialName("de.peltetro.lookup.domain.model.PageInfo")
data class PageInfo(
        val box: Box,
        val id: Long,
        val label: String? = null
)
