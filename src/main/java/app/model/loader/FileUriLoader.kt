/*
 * Turns a URI that names an absolute local path into a File. The URI must have no scheme or the
 * file scheme and must not be an asset URI; any other URI yields null.
 */
package app.model.loader

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import request.Options
import util.UriUtils

class FileUriLoader : ModelLoader<Uri, File> {
  override fun load(
      model: Uri,
      options: Options
  ): File? {
    return if (this.isLocalFileUri(model).not()) {
      null
    } else {
      // A file-scheme URI uses its decoded path, while a scheme-less URI such as /sdcard/a.jpg is
      // used as its whole string.
      if (model.scheme == ContentResolver.SCHEME_FILE) model.path?.let { File(it) } else File(model.toString())
    }
  }

  private fun isLocalFileUri(uri: Uri): Boolean {
    return UriUtils.isAssetUri(uri).not() &&
        ((uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE)
            && (uri.path ?: "").startsWith('/')
            && UriUtils.getUriPath(uri) != null)
  }
}
