/*
 * Holds bitmaps strongly in a size-bounded LRU and hands every bitmap it lets go of to the weak
 * tier. set either stores a bitmap here or, when that bitmap alone exceeds maxSize, sends it
 * straight down. The LRU's entryRemoved callback forwards anything evicted, replaced or cleared,
 * so a bitmap leaves this tier only by moving to nextCache.
 */
package image.memorycache

import android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.graphics.Bitmap
import androidx.collection.LruCache
import util.size

class StrongMemoryCache(
    maxSize: Int,
    private val nextCache: WeakCache,
) : StrongCache {

    /**
     * An inner class, so its entryRemoved can reach nextCache.
     */
    private val lruCache = StrongLruCache(maxSize)

    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        val sortedBitmap = lruCache[key] ?: return null
        return MemoryCache.Value(sortedBitmap.bitmap, sortedBitmap.extras)
    }

    override fun trimMemory(level: Int) {
        // At TRIM_MEMORY_BACKGROUND and above, everything is pushed to the weak tier. Levels below
        // TRIM_MEMORY_RUNNING_LOW, and levels from TRIM_MEMORY_UI_HIDDEN up to
        // TRIM_MEMORY_BACKGROUND, change nothing.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            clear()
        } else if (level in TRIM_MEMORY_RUNNING_LOW until TRIM_MEMORY_UI_HIDDEN) { // 10 to 20
            // Halves the current fill, not the limit. With size 80, entries are evicted least
            // recently used first until the total is at most 40, and each evicted entry goes to
            // the weak tier.
            lruCache.trimToSize(size / 2)
        }
    }

    override fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any?>) {
        val size = bitmap.size

        // слишком большой bitmap уходит сразу в слабый кэш
        if (size <= maxSize) {
            lruCache.put(key, SizedBitmap(bitmap, extras, size))
        } else {
            // Drops any older strong entry for this key so get can't return it; that removal also
            // hands the old bitmap down, before the new one.
            lruCache.remove(key)
            nextCache.set(key, bitmap, extras, size)
        }
    }

    private class SizedBitmap(
        val bitmap: Bitmap,
        val extras: Map<String, Any?>,
        val size: Int
    )

    fun clear() {
        lruCache.evictAll()
    }

    val maxSize get() = lruCache.maxSize()

    val size get() = lruCache.size()

    private inner class StrongLruCache(maxSize: Int) : LruCache<MemoryCache.Key, SizedBitmap>(maxSize) {

        // Returns the size measured once in set, so the LRU's running total stays consistent for
        // the entry's whole life.
        override fun sizeOf(key: MemoryCache.Key, value: SizedBitmap): Int {
            return value.size
        }

        override fun entryRemoved(
            evicted: Boolean,
            key: MemoryCache.Key,
            oldValue: SizedBitmap,
            newValue: SizedBitmap?
        ) {
            // Runs for every removal, including remove, evictAll and replacement by put, not only
            // for eviction.
            nextCache.set(key, oldValue.bitmap, oldValue.extras, oldValue.size)
        }
    }
}
