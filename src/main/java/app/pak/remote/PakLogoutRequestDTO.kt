/*
 * Serializable logout request that names only the login to end.
 */
package app.pak.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.pak.PakLogoutRequestDTO")
data class PakLogoutRequestDTO(val login: String)
