/*
 * Maps an integer resource id to an android.resource URI in the app's own package. It returns null
 * when the app's resources have no entry for that id.
 */
package app.model.loader

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import request.Options

class ResourceIdLoader: ModelLoader<Any, Any> {
  override fun load(model: Any, options: Options): Uri? {
    // The model must be a Number, or the cast throws ClassCastException; a Long is truncated by
    // toInt.
    return toResourceUri((model as Number).toInt(), options)
  }

  fun toResourceUri(resourceId: Int, options: Options): Uri? {
    return if (!hasResourceEntry(resourceId, options.context)) {
      null
    } else Uri.parse(
        "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${options.context.packageName}/$resourceId"
    )
  }

  private fun hasResourceEntry(resourceId: Int, context: Context): Boolean {
    return try {
      // getResourceEntryName throws NotFoundException for an unknown id, which is caught below and
      // reported as false.
      val typeName = context.resources.getResourceEntryName(resourceId)
      typeName != null
    } catch (e: Resources.NotFoundException) {
      false
    }
  }
}
