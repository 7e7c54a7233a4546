package app.annotation

import java.util.Date

/**
 * One usage event waiting to be sent to the statistics endpoint; [id] 0 lets the database assign
 * one.
 */
data class StatisticsRecord(
    val id: Long = 0,
    val type: OpenAction,
    val timestamp: Date,
    val param1: String? = null,
    val param2: String? = null,
    val param3: String? = null,
    val param4: String? = null,
    val param5: String? = null,
    val param6: String? = null,
)
