/*
 * Holds lower and upper limits for horizontal and vertical transform values, unbounded by default;
 * intersect keeps the tighter limit on each side, for example max(-∞, 0) gives a minimum of 0.
 */
package app.reader.pdf

import kotlin.math.max
import kotlin.math.min

data class MaxTransformValues(
    val minHorizontal : Float = Float.NEGATIVE_INFINITY,
    val maxHorizontal : Float = Float.POSITIVE_INFINITY,
    val minVertical : Float = Float.NEGATIVE_INFINITY,
    val maxVertical : Float = Float.POSITIVE_INFINITY,
) {
    fun intersect(other : MaxTransformValues) = this.copy(
        minHorizontal = max(minHorizontal, other.minHorizontal),
        maxHorizontal = min(maxHorizontal, other.maxHorizontal),
        minVertical = max(minVertical, other.minVertical),
        maxVertical = min(maxVertical, other.maxVertical),
    )
}
