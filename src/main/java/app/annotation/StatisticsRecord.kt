package app.annotation

import java.util.Date

/**
 * One usage event waiting to be sent; id 0 lets the database pick the row id. Params not given
 * stay null.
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
