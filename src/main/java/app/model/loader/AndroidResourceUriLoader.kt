package app.model.loader

import android.content.ContentResolver
import android.net.Uri
import request.Options

class AndroidResourceUriLoader : ModelLoader<Uri, Uri> {
  override fun load(model: Uri, options: Options): Uri? {
    return if (!isAndroidResourceUri(model)) {
      null
    } else {
      val authority = model.authority ?: ""
      val res = options.context.packageManager.getResourcesForApplication(authority)
      // pathSegments[0] is the resource type and [1] the entry name. For example, drawable/icon
      // resolves to the icon drawable's integer id.
      val id = res.getIdentifier(model.pathSegments[1], model.pathSegments[0], authority)
      // getIdentifier returns 0 when no such resource exists, so an unknown name throws
      // IllegalStateException instead of returning null.
      if (id == 0) {
        error("Invalid android.resource URI: $model")
      }
      Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$authority/$id")
    }
  }

  private fun isAndroidResourceUri(uri: Uri): Boolean {
    return ContentResolver.SCHEME_ANDROID_RESOURCE == uri.scheme
        && uri.authority.isNullOrBlank().not()
        && uri.pathSegments.size == 2
  }
}
