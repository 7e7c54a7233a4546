/*
 * Serializable response carrying a login and a name, either of which may be null.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.UserInformationResponseDTO")
data class UserInformationResponseDTO(val login: String?, val name: String?)
