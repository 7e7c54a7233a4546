/*
 * Holds one version's download counters and flags, and derives a single progress figure from them.
 */
package app.annotation

/**
 * How far the download of one version has got: its data and index files, pages and media.
 */
data class VersionLoadingInfo(
    val versionId: Long,
    val isDataLoaded: Boolean = false,
    val isIndexLoaded: Boolean = false,
    val pagesLoaded: Int = 0,
    val pagesTotal: Int = 0,
    val mediaLoaded: Int = 0,
    val mediaTotal: Int = 0,
    val postSyncInProgress: Boolean = false,
    val number: Int = 0,
) {
    /**
     * Loaded share of pages and media together, from 0 to 1; 0 while nothing is counted yet.
     */
    val progress: Float
        get() {
            // Pages and media count alike. For example, 3 of 10 pages and 1 of 10 media give 4 /
            // 20 = 0.2.
            val total = pagesTotal + mediaTotal
            // The zero guard keeps 0 / 0 from becoming NaN before any totals are known.
            return if (total == 0) 0f else (pagesLoaded + mediaLoaded).toFloat() / total
        }

    /** True while the sync that follows the download of this version runs. */
    val synchronizing: Boolean get() = postSyncInProgress
}
