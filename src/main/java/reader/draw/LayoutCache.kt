/*
 * Holds up to 50 StaticLayout objects by string key and drops the least recently used when full;
 * on a miss from getLayout, obtainLayout builds the layout and stores it with putLayout.
 */
package reader.draw

import android.text.StaticLayout
import android.util.LruCache

internal object LayoutCache {
    private val cache: LruCache<String, StaticLayout>

    init {
        cache = object : LruCache<String, StaticLayout>(50) {
            // Each entry counts as one, so 50 caps the number of layouts, not their memory.
            override fun sizeOf(key: String, value: StaticLayout): Int = 1

            // Returning null makes a miss give null instead of building a layout here.
            override fun create(key: String): StaticLayout? = null

            override fun entryRemoved(evicted: Boolean, key: String, oldValue: StaticLayout, newValue: StaticLayout?) = Unit
        }
    }

    fun getLayout(key: String): StaticLayout? {
        return cache.get(key)
    }

    fun putLayout(key: String, staticLayout: StaticLayout) {
        cache.put(key, staticLayout)
    }
}
