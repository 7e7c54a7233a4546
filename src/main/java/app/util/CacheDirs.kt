/*
 * Builds the cache path of a document's preview file, keyed by item ID and document ID.
 */
package app.util

import android.content.Context
import java.io.File

fun previewFile(context: Context, itemId: Long, documentId: Long): File {
    return File(context.cacheDir, "documents/$itemId/$documentId/preview")
}
