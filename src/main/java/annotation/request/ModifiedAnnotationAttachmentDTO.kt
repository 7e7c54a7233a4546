/*
 * Describes a modified annotation attachment by uuid, optional note and change time.
 */
package annotation.request

import serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ModifiedAnnotationAttachmentDTO(
    val uuid: String,
    val note: String?,
    @Serializable(with = DateSerializer::class)
    @SerialName("updateTime")
    val time: Date,
) {
    companion object
}
