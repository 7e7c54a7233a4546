/*
 * Serializable record of an annotation with its colour, kind, time and the list of folders it
 * belongs to.
 */
package annotation

import annotation.entity.AnnotationKind
import annotation.entity.MarkColor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.AnnotationTypeSerializer
import serializers.DateSerializer
import serializers.MarkColorSerializer
import java.util.Date

/**
 * Folders are read and written under the key groups, and colour, kind and time each use a custom
 * serializer.
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.annotation.AnnotationDTO")
data class AnnotationDto(
    val uuid: String,
    @Serializable(with = MarkColorSerializer::class) val color: MarkColor,
    @Serializable(with = AnnotationTypeSerializer::class) val type: AnnotationKind,
    @Serializable(with = DateSerializer::class) val time: Date,
    @SerialName("groups") val folders: List<String>,
)
