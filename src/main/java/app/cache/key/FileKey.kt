package app.cache.key

import java.io.File

import options.KeyContext

/** Generate a cache key for a [File]. */
internal class FileKey(private val includeTimestamp: Boolean) : KeyGenerator<File> {
  /**
   * With timestamps, editing the file changes its key, so stale cached results stop matching.
   */
  override fun key(
      data: File,
      context: KeyContext,
  ) = if (includeTimestamp) "${data.path}:${data.lastModified()}" else data.path
}
