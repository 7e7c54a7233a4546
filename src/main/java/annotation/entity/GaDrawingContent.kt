package annotation.entity

import app.annotation.GaPath
import geometry.codec.PathSerializer
import serializers.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class GaDrawingContent(
    val thickness: Int,
    val opacity: Int,
    val color: List<Int>,
    val matrix: List<Float>,
    @Serializable(with = DateSerializer::class)
    val time: Date,
    @Serializable(with = PathSerializer::class)
    val path: GaPath
) {
    // Declared outside the constructor so it stays out of equals, hashCode and toString
    val type: ContentType = ContentType.PATH
}
