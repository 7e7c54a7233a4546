package app.annotation

import geometry.codec.BoxSerializer
import kotlinx.serialization.Serializable

/**
 * An AABB defined by the minimum coordinates and width/height, in that order.
 *
 * The object is not required to be 'well-formed', which means [dx] and [dy] may
 * be negative.
 */
@Serializable(with = BoxSerializer::class)
data class Box(val minX: Float, val minY: Float, val dx: Float, val dy: Float) {

    /** `minX + dX` */
    val maxX: Float = minX + dx

    /** `minY + dY` */
    val maxY: Float = minY + dy

    /**
     * maxX and maxY are set once from the constructor values and are left out of equality. With a
     * negative dx, maxX is less than minX.
     */
    override fun toString(): String {
        return "Box(minX=$minX, minY=$minY, dX=$dx, dY=$dy)"
    }
}
