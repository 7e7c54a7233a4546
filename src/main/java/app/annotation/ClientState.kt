/*
 * Serializable holder for the list of per-category states a user keeps.
 */
package app.annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.ClientState")
data class ClientState(val userCategories: List<CategoryClientState>)
