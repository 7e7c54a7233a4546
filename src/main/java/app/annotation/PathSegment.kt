/*
 * Models path commands as immutable segments: a move, a straight line and a quadratic curve, each
 * ending at (x, y). translate returns a shifted copy instead of changing the segment. minX and
 * minY let callers find a path's smallest coordinates, and for curves they include the control
 * point. toString gives the command letter followed by the coordinates passed through format(2).
 */
package app.annotation

import kotlin.math.min
import app.util.format

sealed class PathSegment(open val x: Float, open val y: Float) {

    /**
     * Returns a new segment. QuadTo shifts its control point and its end point by the same offset.
     */
    abstract fun translate(dx: Float, dy: Float): PathSegment

    // Smallest coordinates covered by the segment, including control points
    open val minX get() = x
    open val minY get() = y

    /**
     * The overridden x and y hold the end point, and equals and hashCode read them.
     */
    class LineTo(override val x: Float, override val y: Float)
        : PathSegment(x, y) {

        override fun translate(dx: Float, dy: Float) =
            LineTo(x + dx, y + dy)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LineTo) return false
            // compareTo treats NaN as equal to itself and separates 0.0f from -0.0f, matching
            // Float.hashCode.
            if (x.compareTo(other.x) != 0) return false
            if (y.compareTo(other.y) != 0) return false
            return true
        }

        override fun hashCode(): Int {
            var result = x.hashCode()
            result = 31 * result + y.hashCode()
            return result
        }

        override fun toString() = "L ${x.format(2)} ${y.format(2)}"
    }

    /**
     * Equality also checks the class, so a MoveTo never equals a LineTo to the same point.
     */
    class MoveTo(override val x: Float, override val y: Float)
        : PathSegment(x, y) {

        override fun translate(dx: Float, dy: Float) =
            MoveTo(x + dx, y + dy)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MoveTo) return false
            if (x.compareTo(other.x) != 0) return false
            if (y.compareTo(other.y) != 0) return false
            return true
        }

        override fun hashCode(): Int {
            var result = x.hashCode()
            result = 31 * result + y.hashCode()
            return result
        }

        override fun toString() = "M ${x.format(2)} ${y.format(2)}"
    }

    // Quadratic curve with control point (x1, y1) ending at (x2, y2)
    class QuadTo(val x1: Float, val y1: Float, val x2: Float, val y2: Float)
        : PathSegment(x2, y2) {

        override fun translate(dx: Float, dy: Float) =
            QuadTo(x1 + dx, y1 + dy, x2 + dx, y2 + dy)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is QuadTo) return false
            if (x1.compareTo(other.x1) != 0) return false
            if (y1.compareTo(other.y1) != 0) return false
            if (x2.compareTo(other.x2) != 0) return false
            if (y2.compareTo(other.y2) != 0) return false
            return true
        }

        override fun hashCode(): Int {
            var result = x1.hashCode()
            result = 31 * result + y1.hashCode()
            result = 31 * result + x2.hashCode()
            result = 31 * result + y2.hashCode()
            return result
        }

        /**
         * A control point at (3, 8) with an end at (5, 2) gives minX 3 and minY 2. The curve's
         * start lies in the previous segment and is not considered.
         */
        override val minX get() = min(x1, x2)
        override val minY get() = min(y1, y2)

        override fun toString() = "Q " +
                "${x1.format(2)} ${y1.format(2)} " +
                "${x2.format(2)} ${y2.format(2)}"
    }
}
