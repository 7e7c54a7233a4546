/*
 * Holds the download progress of one media file, keyed by the download id. It converts to and from
 * MediaFileDownload field by field, so a round trip keeps all six values.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import app.annotation.DownloadStatus
import app.annotation.MediaFileDownload

data class MediaLibraryDownloadEntity(
    @PrimaryKey @ColumnInfo(name = "download_id") val downloadId: Long,
    @ColumnInfo(name = "file_id") val fileId: Long,
    @ColumnInfo(name = "total_size_kb") val totalSize: Int,
    @ColumnInfo(name = "downloaded_kb") val downloadedSize: Int,
    @ColumnInfo(defaultValue = "") val path: String,
    val status: DownloadStatus
) {

    fun toDto() =
        MediaFileDownload(
            totalSizeKb = totalSize,
            downloadedKb = downloadedSize,
            fileId = fileId,
            downloadId = downloadId,
            status = status,
            path = path
        )

    companion object {
        fun fromDto(mediaFileDownload: MediaFileDownload) =
            MediaLibraryDownloadEntity(
                downloadId = mediaFileDownload.downloadId,
                fileId = mediaFileDownload.fileId,
                totalSize = mediaFileDownload.totalSizeKb,
                downloadedSize = mediaFileDownload.downloadedKb,
                path = mediaFileDownload.path,
                status = mediaFileDownload.status
            )
    }

}
