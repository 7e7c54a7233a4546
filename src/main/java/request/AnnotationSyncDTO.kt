package request

import java.util.Date

import annotation.entity.AnnotationKind
import annotation.entity.MarkColor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import serializers.AnnotationTypeSerializer
import serializers.DateSerializer
import serializers.MarkColorSerializer

/**
 *  Annotation sync request.
 *
 *  @property uuid unique id
 *  @property color the annotation color
 *  @property type the annotation type
 *  @property time timestamp, serialized as "updateTime"
 *  @property groups ids of the groups this annotation belongs to
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.request.AnnotationSyncDTO")
data class AnnotationSyncDTO(
    val uuid: String,
    @Serializable(with = MarkColorSerializer::class)
    val color: MarkColor,
    @Serializable(with = AnnotationTypeSerializer::class)
    val type: AnnotationKind,
    @SerialName("updateTime")
    @Serializable(with = DateSerializer::class)
    val time: Date,
    val groups: List<String>,
)
