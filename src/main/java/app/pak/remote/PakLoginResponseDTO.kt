/*
 * Serializable login response that carries only the readerBinding flag back.
 */
package app.pak.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.pak.PakLoginResponseDTO")
data class PakLoginResponseDTO(val readerBinding: Boolean)
