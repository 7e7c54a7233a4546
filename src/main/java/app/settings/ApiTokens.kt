/*
 * Serializable holder for an optional registration token, null when none is stored.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.example.lookup.domain.model.datastore.ApiTokens")
data class ApiTokens(
    val registrationToken: String? = null
)
