/*
 * Serializable news entry: id and modification must be present, while every other field may be
 * null.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NewsDTO(
    val id: Long,
    val modification: Long,
    val title: String?,
    val description: String?,
    val version: Long?,
    val category: String?,
) {
    companion object
}
