/*
 * Holds one search hit: its fragment, page, count, score and offsets, plus the version and
 * document it came from.
 */
package app.annotation

data class SearchResultItem(
    val bestFragment: String,
    val pageNumber: Int,
    val resultsCount: Int,
    val score: Float,
    val offsets: List<Offset>,
    val cfi: List<String>?,
    val versionId: Long,
    val versionTitle: String?,
    val versionShortTitle: String?,
    val documentId: Long,
    val shortEditionName: String?,
    val words: Set<String>?
)
