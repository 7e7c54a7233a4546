/*
 * Combines a strong cache and a weak cache behind MemoryCache. Reads try the strong tier first and
 * fall back to the weak one, and trims go to both. Writes enter only the strong tier, which passes
 * entries down itself.
 */
package image.memorycache

import util.copy

class TieredMemoryCache(
    private val strongCache: StrongCache,
    private val weakCache: WeakCache,
) : MemoryCache {

    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        return strongCache[key] ?: weakCache.get(key)
    }

    override fun trimMemory(level: Int) {
        strongCache.trimMemory(level)
        weakCache.trimMemory(level)
    }

    override fun put(key: MemoryCache.Key, value: MemoryCache.Value) {
        strongCache.set(key.copy(size = key.size.copy()), value.bitmap, value.extras.copy())
    }
}
