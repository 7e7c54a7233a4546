/*
 * Serializable library entry holding an id, revision, ordering value, category ids and versions,
 * where notificationTime may be null.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DocumentLibraryDTO(
    val id: Long,
    val revision: Int,
    val orderliness: Int,
    val categories: List<Long>,
    val hasProduct: Boolean,
    val notificationTime: Long?,
    val versions: List<VersionLibraryDTO>
)
