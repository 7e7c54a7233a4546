package app.remote.dto

import kotlinx.serialization.Serializable

// Search
@Serializable
data class SearchRequestDTO(
    val query: String,                        // search string
    val versions: List<Long>? = null,          // version ids to search in
    val sortPublications: SortPublications?,
    val sortResult: SortResult?,
) {
    /**
     * Empty companion lets other code attach extension functions such as factories or test
     * fixtures.
     */
    companion object
}
