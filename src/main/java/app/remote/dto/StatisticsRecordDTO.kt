/*
 * Serializable record of one event: an OpenAction and a Date, each encoded by its own custom
 * serializer, plus six nullable string parameters.
 */
package app.remote.dto

import app.annotation.OpenAction
import serializers.DateSerializer
import serializers.EventTypeSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class StatisticsRecordDTO(
        @Serializable(EventTypeSerializer::class) val type: OpenAction,
        @Serializable(DateSerializer::class) val time: Date,
        val param1: String?,
        val param2: String?,
        val param3: String?,
        val param4: String?,
        val param5: String?,
        val param6: String?
)
