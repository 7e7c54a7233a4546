/*
 * Holds a kotlinx-serializable request with new page and word bounds for an entry keyed by uuid.
 */
package annotation.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.DateSerializer
import java.util.Date

/**
 * The time property uses the updateTime key, and point falls back to false when the input omits
 * it.
 */
@Serializable
data class ModifiedAnnotationPlaceDTO(
    val uuid: String,
    val startPage: Int,
    val endPage: Int,
    val startWord: Int,
    val endWord: Int,
    @SerialName("updateTime")
    @Serializable(with = DateSerializer::class)
    val time: Date,
    val point: Boolean = false,
)
