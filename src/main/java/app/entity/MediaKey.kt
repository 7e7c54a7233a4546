package app.entity

/**
 * One row of mediaToVersion: the media file [mediaId] belongs to the version [versionId].
 */
data class MediaKey(
    val mediaId: Long,
    val versionId: Long
)
