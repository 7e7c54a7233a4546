package annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date
import serializers.DateSerializer

/**
 * The uuid in JSON is named "annotationId" and the time is named "updatetime".
 */
@Serializable
data class AnnotationPlaceDTO(
    val uuid: String,
    // the annotation uuid
    @SerialName("annotationId")
    val annotationUuid: String,
    // the versionId of the annotation
    val versionId: Long,
    // the start page
    val startPage: Int,
    // the end page
    val endPage: Int,
    // the start word on the start page
    val startWord: Int,
    // the end word on the end page
    val endWord: Int,
    @SerialName("updatetime")
    @Serializable(with = DateSerializer::class)
    val time: Date,
    val point: Boolean = false) {
    // Clamps negative positions to 0 and keeps the end from lying before the start.
    fun normalize() : AnnotationPlaceDTO {
        var startPage = maxOf(0,startPage)
        // Uses the already clamped startPage, so a start of -2 and an end of -5 both become 0.
        var endPage = maxOf(startPage, endPage)
        var startWord = maxOf(0,startWord)
        // Word order only matters within one page; clamping endWord to startWord keeps the range
        // forward. For example, page 3 words 10 to 4 becomes 10 to 10.
        var endWord = if (startPage == endPage) {
            maxOf(startWord,endWord)
        } else {
            maxOf(0,endWord)
        }
        return this.copy(
            startPage = startPage,
            endPage = endPage,
            startWord = startWord,
            endWord = endWord
        )
    }
}
