/*
 * Pairs a uuid with a Date, which DateSerializer handles during serialization.
 */
package annotation

import kotlinx.serialization.Serializable
import java.util.Date
import serializers.DateSerializer

@Serializable
data class UpdateInfoDTO(
    @Serializable(with = DateSerializer::class)
    val time: Date,
    val uuid: String
)
