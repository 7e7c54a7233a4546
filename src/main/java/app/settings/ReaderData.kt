/*
 * Serializable record of login and displayed name; new instances default to valid, with no error
 * and no numeric id.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.ReaderData")
data class ReaderData(
    val login: String,
    val displayedName: String,
    val socNetId: Long? = null,
    val isValid: Boolean = true,
    val error: String? = null,
)
