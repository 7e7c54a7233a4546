/*
 * Resolves display names, cover image paths, file URIs and audio durations for documents, versions
 * and annotations. Cover paths come from StoragePaths and are returned only once the cover's load
 * state is LOADED, otherwise null.
 */
package de.peltetro.lookup.ui.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import de.peltetro.lookup.LookUpApplication
import app.annotation.Annotation2
import app.annotation.Document2
import app.annotation.DocumentVersion
import app.annotation.LoadState
import annotations.converters.StoragePaths

fun Uri.getDisplayName(context: Context): String? {
    var displayName: String? = null
    // Only content URIs are queried, and the display name column is read from the first row.
    if (scheme?.startsWith("content") == true) {
        context.contentResolver.query(this, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
    }
    // Falls back to the last path segment, so /a/b/file.pdf gives file.pdf, and returns null when
    // the URI has no path.
    return displayName ?: path?.let { filePath ->
        val cut = filePath.lastIndexOf('/')
        if (cut != -1) {
            filePath.substring(cut + 1)
        } else {
            filePath
        }
    }
}

fun getLocalFilePathForItem(version: DocumentVersion): String? =
    if (version.coverLoadingStatus == LoadState.LOADED) {
        StoragePaths.getVersionCoverFile(LookUpApplication.getInstance(), version.documentId, version.id).path
    } else {
        null
    }

fun getDurationMillis(annotation: Annotation2.AudioAnnotation, context: Context): Int {
    // Returns 0 when no stored file matches the annotation's uuid or the duration metadata is
    // missing.
    val uri = getFileUri(annotation, context) ?: return 0
    val mmr = MediaMetadataRetriever()
    mmr.setDataSource(context, uri)
    val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    // The duration metadata is a millisecond count stored as a string.
    return durationStr?.toInt() ?: 0
}

fun getFileUri(annotation: Annotation2, context: Context): Uri? =
    StoragePaths.findFileByUuid(context, annotation.uuid)?.let { Uri.fromFile(it) }

fun getLocalFilePath(document: Document2): String? =
    if (document.coverLoadingStatus == LoadState.LOADED) {
        StoragePaths.getDocumentCoverFile(LookUpApplication.getInstance(), document.id).path
    } else {
        null
    }
