/*
 * Tracks a multi-selection of annotations as two lists: the ones selected and their transformed
 * versions. Lookups and bounds use only the transformed list. getBounds merges each drawing or
 * text annotation's extent, with padding, into one enclosing Box.
 */
package app.reader.pdf

import app.annotation.Annotation2
import app.annotation.Box
import reader.draw.boundsOf
import kotlin.math.max
import kotlin.math.min

data class MultiselectionState(
    val selectedGAList: List<Annotation2> = listOf(),
    val transformedGAList: List<Annotation2> = listOf(),
) {
    fun findByUuid(uuid: String): Annotation2? {
        // Returns the first transformed annotation with that uuid, or null when none matches.
        return transformedGAList.find { it.uuid == uuid }
    }

    fun getBounds(): Box? {
        if (this.transformedGAList.isEmpty())
            // With no transformed annotations there is no box, so callers must handle null.
            return null

        var minX = Float.POSITIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY

        // Union of all annotation bounds, padded per annotation type
        this.transformedGAList.forEach {
            when (it) {
                is Annotation2.GaDrawingAnnotation -> {
                    val bounds2 = boundsOf(it)

                    minX = min(minX, bounds2.left - 7.5f)
                    minY = min(minY, bounds2.top - 7.5f)
                    maxX = max(maxX, bounds2.right + 7.5f)
                    maxY = max(maxY, bounds2.bottom + 7.5f)
                }

                is Annotation2.GaTextAnnotation -> {
                    minX = min(minX, it.box.minX - 15f)
                    minY = min(minY, it.box.minY - 15f)
                    maxX = max(maxX, it.box.maxX + 15f)
                    maxY = max(maxY, it.box.maxY + 15f)
                }
                else -> {}
            }
        }

        // The last two arguments are width and height; one text box spanning x 10..50 and y 20..40
        // becomes Box(-5, 5, 70, 50).
        return Box(minX, minY, maxX - minX, maxY - minY)
    }
}
