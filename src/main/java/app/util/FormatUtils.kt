package app.util

import java.util.Locale

/**
 * Formats a float with exact number of decimal places.
 */
fun Float.format(digits: Int) = "%.${digits}f".format(Locale.US, this)
