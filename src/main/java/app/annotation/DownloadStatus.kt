/*
 * Lists the three states a media file download can be in.
 */
package app.annotation

enum class DownloadStatus {
    IN_PROGRESS,
    ERROR,
    SUCCESS,
}
