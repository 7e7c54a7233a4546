/*
 * Contract for the strong tier: look up by key, trim by memory level, and store a bitmap with its
 * extras.
 */
package image.memorycache

import android.graphics.Bitmap

interface StrongCache {

    operator fun get(key: MemoryCache.Key): MemoryCache.Value?

    fun trimMemory(level: Int)

    fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any?>)
}
