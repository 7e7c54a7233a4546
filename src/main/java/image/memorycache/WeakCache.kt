/*
 * Contract for the weak tier; set also takes the bitmap's size, already measured by the caller.
 */
package image.memorycache

import android.graphics.Bitmap

interface WeakCache {

    operator fun get(key: MemoryCache.Key): MemoryCache.Value?

    fun trimMemory(level: Int)

    fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any?>, size: Int)
}
