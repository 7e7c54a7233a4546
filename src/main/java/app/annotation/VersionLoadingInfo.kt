package app.annotation

/**
 * Download progress of one version: which parts are stored, page and media counters, and its
 * place ([number]) in the download queue.
 */
data class VersionLoadingInfo(
    val versionId: Long,
    val isDataLoaded: Boolean,
    val isIndexLoaded: Boolean,
    val pagesLoaded: Int,
    val pagesTotal: Int,
    val mediaLoaded: Int,
    val mediaTotal: Int,
    val postSyncInProgress: Boolean,
    val number: Int,
)
