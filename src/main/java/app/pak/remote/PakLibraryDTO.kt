/*
 * Serializable library login record: whether it is verified and whether it holds read rights.
 */
package app.pak.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under this fixed name, not the Kotlin class name.
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.pak.PakLibraryDTO")
data class PakLibraryDTO(
    val login: String,
    val verified: Boolean,
    val hasReadRights: Boolean
)
