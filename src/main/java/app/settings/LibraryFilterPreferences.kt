/*
 * Serializable library filter and sort settings, plus flags derived at construction telling which
 * setting groups differ from their defaults.
 */
package app.settings

import app.annotation.DocumentFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.LibraryFilterPreferences")
data class LibraryFilterPreferences(
    val filter: ListFilter = ListFilter.ALL,
    val sort: LibrarySort = LibrarySort.DEFAULT,
    val docFormats: List<DocumentFormat> = emptyList(),
    val categoriesIds: List<Long> = emptyList(),
) {
    /**
     * True when any narrowing applies; a non-default sort alone does not count.
     */
    val isFiltering: Boolean = filter != ListFilter.ALL
            || docFormats.isNotEmpty()
            || categoriesIds.isNotEmpty()

    /**
     * Covers filter, formats and sort, but ignores categories.
     */
    val isCommonActive: Boolean = filter != ListFilter.ALL
            || docFormats.isNotEmpty()
            || sort != LibrarySort.DEFAULT

    val isCategoriesActive: Boolean = categoriesIds.isNotEmpty()
}
