package app.cache.key

import options.KeyContext

/** Cache key generator given a [data] and [KeyContext]. */
fun interface KeyGenerator<T : Any> {
  /**
   * Returned keys identify cached entries, so equal keys must mean interchangeable cached results.
   */
  fun key(
    data: T,
    context: KeyContext,
  ): String
}
