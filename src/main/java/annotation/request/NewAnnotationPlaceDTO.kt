/*
 * Holds a kotlinx-serializable request that creates a page and word range under a parent
 * annotationId and a versionId, with its time read from updateTime.
 */
package annotation.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.DateSerializer
import java.util.Date

/**
 * Unlike ModifiedAnnotationPlaceDTO it also carries annotationUuid and versionId, and point
 * defaults to false.
 */
@Serializable
data class NewAnnotationPlaceDTO(
    val uuid: String,
    @SerialName("annotationId")
    val annotationUuid: String,
    val versionId: Long,
    val startPage: Int,
    val endPage: Int,
    val startWord: Int,
    val endWord: Int,
    @SerialName("updateTime")
    @Serializable(with = DateSerializer::class)
    val time: Date,
    val point: Boolean = false,
)
