/*
 * Holds one library entry's id, revision and three boolean flags for kotlinx.serialization.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VersionLibraryDTO(
    val id: Long,
    val revision: Int,
    val own: Boolean,
    val hasProduct: Boolean,
    val concurrentOnly: Boolean
)
