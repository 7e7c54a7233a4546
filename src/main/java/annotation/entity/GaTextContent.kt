/*
 * Holds the serializable content of a text annotation: a bounding box, font settings, border and
 * fill colors, the text and a timestamp. Box and Date use custom serializers, and colors are
 * integer lists, with border and fill colors optional.
 */
package annotation.entity

import androidx.room.Embedded
import app.annotation.Box
import geometry.codec.BoxSerializer
import serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name is what polymorphic serialization records as this class's type.
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.local.annotations.GaTextContent")
data class GaTextContent(
    @Serializable(with = BoxSerializer::class) @SerialName("box") val box: Box,
    @SerialName("font_size") val fontSize: Float,
    @SerialName("font_color") val fontColor: List<Int>,
    @SerialName("frame_thickness") val borderThickness: Int,
    @SerialName("frame_color") val borderColor: List<Int>?,

    @SerialName("fill_color") val backgroundColor: List<Int>?,

    @SerialName("text") val text: String,
    @Serializable(with = DateSerializer::class) @SerialName("time") val time: Date
) {
    // Declared in the body so it stays out of equals, hashCode and toString.
    @SerialName("type")
    val type: ContentType = ContentType.TEXT
}
