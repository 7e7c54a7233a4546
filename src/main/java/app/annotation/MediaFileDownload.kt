/*
 * Tracks one media file download by size, path and status.
 */
package app.annotation

data class MediaFileDownload(
    val fileId: Long,
    val downloadId: Long,
    val totalSizeKb: Int,
    val downloadedKb: Int,
    val path: String,
    val status: DownloadStatus
) {
    /**
     * Computed once at construction: 512 of 1024 KB gives 0.5, and a zero total gives NaN or
     * Infinity.
     */
    val progress: Float = downloadedKb.toFloat().div(totalSizeKb)
}
