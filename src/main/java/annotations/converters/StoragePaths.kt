/*
 * Builds the on-device file layout: per-document folders under external files storage, falling
 * back to internal, hold cover, pages, media and per-version cover, data and index files, while
 * shared media and news folders sit beside them and cache paths live under external or internal
 * cache. Most private getters create their directory on first use, so callers receive paths whose
 * parent exists; the cache getters do not. It also derives export names for search items in a
 * public Documents folder named after the app label, and maps paths to extensions and MIME types.
 */
package annotations.converters

import android.content.Context
import android.os.Environment
import android.webkit.MimeTypeMap
import app.annotation.Annotation2
import app.annotation.SearchItem
import java.io.File

object StoragePaths {

    /**
     * Null when external storage is unavailable, hence the internal fallback.
     */
    private fun getFilesBaseDir(context: Context): File {
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    private fun getDocumentsDir(context: Context, id: Long): File {
        // Every document path routes through here, so even a cover lookup creates documents/<id>.
        val dir = File(getFilesBaseDir(context), "documents/$id")
        if (!dir.exists()) { dir.mkdirs() }
        return dir
    }

    fun getDocumentCoverFile(context: Context, documentId: Long): File {
        return File(getDocumentsDir(context, documentId), "cover.png")
    }

    fun getVersionCoverFile(context: Context, documentId: Long, versionId: Long): File {
        val dir = ensureVersionDir(context, documentId, versionId)
        return File(dir, "cover.png")
    }

    fun getVersionDataFile(context: Context, documentId: Long, versionId: Long): File {
        val dir = ensureVersionDir(context, documentId, versionId)
        return File(dir, "data.json")
    }

    fun getVersionIndexFile(context: Context, documentId: Long, versionId: Long): File {
        val dir = ensureVersionDir(context, documentId, versionId)
        return File(dir, "index")
    }

    private fun ensureVersionDir(context: Context, documentId: Long, versionId: Long): File {
        // Layout is documents/<documentId>/version-<versionId>, created with mkdirs so missing
        // parents appear too.
        val dir = File(getDocumentsDir(context, documentId), "version-$versionId")
        if (!dir.exists()) { dir.mkdirs() }
        return dir
    }

    private fun getCacheBaseDir(context: Context): File {
        return context.externalCacheDir ?: context.cacheDir
    }

    /**
     * Unlike the document getters, these cache paths create nothing; callers must make
     * version-<id> before writing the index.
     */
    fun getCacheIndexFile(context: Context, versionId: Long) = File(getCacheVersionDir(context, versionId), "index")

    fun getCacheVersionDir(context: Context, versionId: Long) = File(getCacheBaseDir(context), "version-$versionId")

    fun getCacheIndexArchive(context: Context, versionId: Long) = File(getCacheBaseDir(context), "version-$versionId-index.zip")

    private fun getDocumentMediaDir(context: Context, id: Long): File {
        val dir = File(getDocumentsDir(context, id), "media")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun getPagesDir(context: Context, documentId: Long): File {
        val dir = File(getDocumentsDir(context, documentId), "pages")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getPagesArchiveFile(context: Context, documentId: Long, pageId: Long): File {
        return File(getPagesDir(context, documentId), "$pageId.tar.gz")
    }

    fun getMediaFile(context: Context, documentId: Long, mediaId: Long): File {
        return File(getDocumentMediaDir(context, documentId), mediaId.toString())
    }

    private fun getMediaDir(context: Context): File {
        val dir = File(getFilesBaseDir(context), "media")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun getNewsDir(context: Context): File {
        val dir = File(getFilesBaseDir(context), "news")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getNewsFile(context: Context, newsId: Long): File {
        return File(getNewsDir(context), newsId.toString())
    }

    fun getStopWordsFile(context: Context): File {
        return File(getFilesBaseDir(context), "german_stop.txt")
    }

    /**
     * With uuid a1, an audio annotation maps to media/a1.mp3; text-like types map to an empty
     * extension, giving a name that ends in a dot.
     */
    fun getAttachmentFile(context: Context, attachment: Annotation2): File {
        val uuid = attachment.uuid
        val extension = getAttachmentExtension(attachment)
        return File(getMediaDir(context), "$uuid.$extension")
    }

    /**
     * Returns the file extension (without leading dot) of a file path, or an empty string if the
     * file has no extension.
     */
    fun getFileExtension(path: String): String =
        path.substringAfterLast('.', missingDelimiterValue = "")

    private fun getAttachmentExtension(attachment: Annotation2): String = when (attachment) {
        is Annotation2.AudioAnnotation -> "mp3"
        is Annotation2.ImageAnnotation -> "jpg"
        is Annotation2.TitleAnnotation -> "pdf"
        is Annotation2.GaDrawingAnnotation,
        is Annotation2.GaTextAnnotation,
        is Annotation2.LinkAnnotation,
        is Annotation2.TextAnnotation -> ""
    }

    /**
     * Matches any name that contains the uuid, not only an exact name, and returns whichever match
     * listFiles yields first; null if none match or the directory cannot be listed.
     */
    fun findFileByUuid(context: Context, uuid: String): File? {
        val listFiles = getMediaDir(context).listFiles { _, name ->
            name.contains(uuid)
        }
        return listFiles?.firstOrNull()
    }

    private fun getAppLabel(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    private fun getPublicDocumentsDir(context: Context): File {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
            getAppLabel(context),
        )
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun buildFileName(metadata: SearchItem.FileItem): String {
        // The declared type wins over the file name's extension; a type of only spaces trims to
        // empty and drops the suffix without consulting the file name.
        val extension = (metadata.type ?: metadata.fileName?.let(::getFileExtension) ?: "").trim()
        val suffix = if (extension.isNotEmpty()) ".$extension" else ""
        // Example: title Guide, id 7, type pdf gives "Guide (7).pdf".
        return "${metadata.title} (${metadata.id})$suffix"
    }

    fun getMediaLibraryPath(context: Context, metadata: SearchItem.FileItem): String =
        File(getPublicDocumentsDir(context), buildFileName(metadata)).path

    /**
     * Same relative name as getMediaLibraryPath, but rooted at the app label instead of the public
     * storage directory.
     */
    fun getDisplayPath(context: Context, metadata: SearchItem.FileItem): String =
        "${getAppLabel(context)}${File.separator}${buildFileName(metadata)}"

    fun getMimeType(path: String): String? {
        val extension = getFileExtension(path)
        // Paths without a dot yield an empty extension and skip the lookup; unknown extensions
        // still return null from MimeTypeMap.
        return if (extension.isNotBlank()) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else {
            null
        }
    }
}
