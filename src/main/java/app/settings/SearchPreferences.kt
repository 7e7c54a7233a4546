package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Contains the user defined search preferences.
 *
 * @property mode The search mode.
 * @property libraryScope The search scope used in the library.
 * @property readerScope The search scope used in the reader.
 */
@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.SearchPreferences")
data class SearchPreferences(

    val mode: SearchMode = SearchMode.SMART,

    val libraryScope: SearchScope = SearchScope.LIBRARY,

    val readerScope: SearchScope = SearchScope.DOCUMENT,
)
