/*
 * Wraps one page's word list as a single serializable object.
 */
package app.annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.PageWords")
data class PageWords(
        val words: List<PageWord>
)
