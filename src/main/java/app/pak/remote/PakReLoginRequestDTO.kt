/*
 * Serializable re-login request that names only the login to log in again.
 */
package app.pak.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.pak.PakReLoginRequestDTO")
data class PakReLoginRequestDTO(val login: String)
