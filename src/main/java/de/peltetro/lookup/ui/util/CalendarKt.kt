/*
 * Converts epoch-millisecond timestamps to Calendar values and tests whether one falls on today.
 */
package de.peltetro.lookup.ui.util

import java.util.Calendar
import java.util.Date

fun Long.toCalendar(): Calendar = Calendar.getInstance().apply { time = Date(this@toCalendar) }

// Compares with the current date
fun Calendar.isSameDay(): Boolean {
    val now = Calendar.getInstance()
    // Both fields must match, because the same day of year comes round again every year.
    return get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
        get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
}
