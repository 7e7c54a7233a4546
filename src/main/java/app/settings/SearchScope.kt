/*
 * Search scope values; SearchPreferences defaults library searches to LIBRARY and reader searches
 * to DOCUMENT.
 */
package app.settings

import kotlinx.serialization.SerialName

@SerialName("de.peltetro.lookup.domain.model.datastore.SearchScope")
enum class SearchScope {

    DOCUMENT,

    LIBRARY,

    FAVORITES,
}
