/*
 * Two search modes; SearchPreferences uses SMART unless another mode is given.
 */
package app.settings

import kotlinx.serialization.SerialName

@SerialName("de.peltetro.lookup.domain.model.datastore.SearchMode")
enum class SearchMode {

    SMART,

    CHARACTER,
}
