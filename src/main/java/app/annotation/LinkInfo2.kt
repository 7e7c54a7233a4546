/*
 * Serializable link from a source index to a destination index, with an optional URL, a box and a
 * target point. The box is written through BoxSerializer, and the class is stored under the serial
 * name in its annotation rather than its own class name.
 */
package app.annotation

import geometry.codec.BoxSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.LinkInfo")
class LinkInfo2(
    val src: Int,
    val dst: Int,
    val url: String? = null,
    @Serializable(with = BoxSerializer::class)
    val box: Box,
    private val targetX: Float,
    private val targetY: Float) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkInfo2) return false
        if (src != other.src) return false
        if (dst != other.dst) return false
        if (url != other.url) return false
        if (box != other.box) return false
        // Floats use compareTo, so NaN equals NaN and 0.0f differs from -0.0f, which keeps equals
        // consistent with Float.hashCode.
        if (targetX.compareTo(other.targetX) != 0) return false
        if (targetY.compareTo(other.targetY) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = src
        result = 31 * result + dst
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + box.hashCode()
        result = 31 * result + targetX.hashCode()
        result = 31 * result + targetY.hashCode()
        return result
    }

    override fun toString() = "LinkInfo(src=$src, dst=$dst, url=$url, " +
            "box=$box, targetX=$targetX, targetY=$targetY)"
}
