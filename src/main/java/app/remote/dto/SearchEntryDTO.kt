/*
 * Serializable holder whose fields are all nullable and default to null, so decoding accepts a
 * payload with any subset of these keys and leaves absent ones null.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SearchEntryDTO(
    val bestFragment: String? = null,
    val pageNumber: Int? = null,
    val resultsCount: Int? = null,
    val score: Float? = null,
    val versionId: Long? = null,

    val idref: String? = null,
    val chunkIdx: Int? = null,
    val offsets: List<OffsetDTO>? = null,

    val versionTitle: String? = null,
    val titles: List<String>? = null
)
