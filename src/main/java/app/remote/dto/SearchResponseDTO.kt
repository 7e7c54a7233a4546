/*
 * Serializable search result page: entries, session id and total hit count, each nullable and null
 * when absent.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponseDTO(
    val entries: List<SearchEntryDTO>? = null,      // list of search results
    val sessionId: Long? = null,
    val totalHitCount: Int? = null,
) {
    companion object
}
