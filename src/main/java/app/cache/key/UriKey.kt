package app.cache.key

import android.content.ContentResolver
import android.net.Uri

import options.KeyContext

import util.cacheKeySuffix

/** Generate a cache key for a [Uri]. */
class UriKey : KeyGenerator<Uri> {
  /**
   * Only android.resource URIs get the configuration suffix; other URIs key on their string alone.
   */
  override fun key(
      data: Uri,
      context: KeyContext,
  ) =
      // Resource URIs also depend on the current configuration
      if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
        "$data-${context.context.resources.configuration.cacheKeySuffix()}"
      } else {
        // Non-resource URIs ignore configuration, so changes like locale never alter their keys.
        data.toString()
      }
}
