package app.annotation

/**
 * Represents different sources of media with their original URIs
 */
sealed class MediaSource {
    /**
     * Every variant keeps the URI exactly as received, so code that cannot classify a source still
     * has the raw value.
     */
    abstract val rawUri: String

    /**
     * Visual media: images and videos
     */
    sealed class VisualMedia : MediaSource() {
        data class Image(override val rawUri: String) : VisualMedia()
        data class Video(override val rawUri: String) : VisualMedia()
    }

    /**
     * mediaId is nullable, so a URI whose id could not be read still gives a MediaContent.
     */
    data class MediaContent(
        override val rawUri: String,
        val mediaId: Long?
    ) : MediaSource()

    data class MediaLibrary(
        override val rawUri: String,
        val fileName: String?
    ) : MediaSource()

    /**
     * Media of no known kind
     */
    data class Unknown(override val rawUri: String) : MediaSource()
}
