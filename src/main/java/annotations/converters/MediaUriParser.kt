/*
 * Classifies a raw URI string into a MediaSource variant: media-scheme URIs carry a numeric id
 * taken from the host, media library links carry their file query parameter, and other valid URLs
 * are typed by their extension.
 */
package annotations.converters

import android.net.Uri
import android.webkit.URLUtil
import app.annotation.MediaSource

object MediaUriParser {
    fun parse(rawUri: String): MediaSource {
        val uri = Uri.parse(rawUri)
        if (uri.scheme == "media") {
            // A non-numeric or missing host still yields MediaContent, just with a null id.
            val mediaId = try {
                uri.host?.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                null
            }
            return MediaSource.MediaContent(rawUri, mediaId)
        }
        if (URLUtil.isValidUrl(uri.toString())) {
            if (uri.host == "www.medialib.lp") {
                val fileName = uri.getQueryParameter("file")
                return MediaSource.MediaLibrary(rawUri, fileName)
            }
            val extension = uri.lastPathSegment?.let(StoragePaths::getFileExtension)
            return when (extension) {
                "bmp", "png", "jpg", "gif" -> MediaSource.VisualMedia.Image(rawUri)
                "mp4" -> MediaSource.VisualMedia.Video(rawUri)
                else -> MediaSource.Unknown(rawUri)
            }
        }

        return MediaSource.Unknown(rawUri)
    }
}
