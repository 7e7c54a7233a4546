/*
 * Keeps bitmaps only through weak references, so any entry can disappear once the garbage
 * collector reclaims its bitmap. Entries are grouped per key in lists ordered from largest to
 * smallest size, and get returns the first bitmap still alive, which is the largest one left. get
 * and set each count an operation and sweep cleared references on the eleventh, while trimMemory
 * sweeps directly. get, set and trimMemory are synchronized on the instance.
 */
package image.memorycache

import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.graphics.Bitmap
import java.lang.ref.WeakReference

class WeakMemoryCache : WeakCache {

    private var operationCount: Int = 0

    private val cache = mutableMapOf<MemoryCache.Key, MutableList<WeakEntry>>()

    /**
     * The check uses the value before incrementing, so calls 1 to 10 only count and the 11th
     * sweeps; removeCollected then resets the count to 0.
     */
    private fun countOperation() {
        // периодически убираем записи, чьи bitmap уже собраны сборщиком мусора
        if (operationCount++ >= 10) removeCollected()
    }

    @Synchronized
    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        val entries = cache[key] ?: return null
        var result: MemoryCache.Value? = null

        for (entry in entries) {
            val bitmap = entry.reference.get() ?: continue
            result = MemoryCache.Value(bitmap, entry.extras)
            break
        }

        countOperation()
        return result
    }

    @Synchronized // операция удаления пустых ключей производится вместе с трим
    override fun trimMemory(level: Int) {
        // Returns for levels below TRIM_MEMORY_RUNNING_LOW and for exactly TRIM_MEMORY_UI_HIDDEN.
        // Every other level sweeps, which drops only cleared entries and never a live bitmap.
        if (level < TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_UI_HIDDEN) return
        removeCollected()
    }

    @Synchronized
    override fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any?>, size: Int) {
        val weakReference = cache.getOrPut(key) { mutableListOf() }
        val identityHashCode = System.identityHashCode(bitmap)
        val weakEntry = WeakEntry(identityHashCode, WeakReference(bitmap), extras, size)

        // список упорядочен по убыванию размера
        for (index in weakReference.indices) {
            val storedEntry = weakReference[index]
            // Entries larger than the new one are skipped, and the first entry that is not larger
            // marks the insertion point. For example, sizes [300, 200, 100] and a new 150 insert
            // at index 2, giving [300, 200, 150, 100].
            if (size < storedEntry.size) continue

            // The identity hash is a cheap filter and === confirms it, since different bitmaps can
            // share a hash. The same bitmap is replaced, taking the new extras and size, instead
            // of being listed twice.
            if (storedEntry.identityHash == identityHashCode && storedEntry.reference.get() === bitmap) {
                weakReference[index] = weakEntry
            } else {
                weakReference.add(index, weakEntry)
            }

            countOperation()
            return
        }

        // No stored entry is as small as the new one, so it goes at the end; this also covers a
        // freshly created empty list.
        weakReference.add(weakEntry)
        countOperation()
    }

    class WeakEntry(
        val identityHash: Int,
        val reference: WeakReference<Bitmap>,
        val extras: Map<String, Any?>,
        val size: Int,
    )

    // эта операция обычно вызывается попутно с другими
    fun removeCollected() {
        operationCount = 0

        val mutableIterator = cache.iterator()

        while (mutableIterator.hasNext()) {
            val similarEntries = mutableIterator.next().value

            // Lists of zero or one entry skip the loop: the key is removed when the list is empty
            // or its only reference has been cleared.
            if (similarEntries.size <= 1) {
                val bitmap = similarEntries.firstOrNull()?.reference?.get()
                if (bitmap == null) mutableIterator.remove()
                continue
            }

            var removedCount = 0
            val count = similarEntries.size

            for (index in 0 until count) {
                // индекс сдвигается на число уже удалённых записей
                val fixedIndex = index - removedCount
                // With three entries where the first two are cleared, fixedIndex is 0 on all three
                // passes, because each removal shifts the rest one place left.
                if (similarEntries[fixedIndex].reference.get() == null) {
                    similarEntries.removeAt(fixedIndex)
                    removedCount++
                }
            }

            // A key whose entries were all cleared is removed so the map keeps no empty lists.
            if (similarEntries.isEmpty()) mutableIterator.remove()
        }
    }
}
