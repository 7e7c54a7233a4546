package de.peltetro.lookup.ui.util

import android.content.Context
import androidx.compose.ui.unit.dp
import kotlin.math.pow
import kotlin.math.roundToInt

fun Context.getGridColumns(): Int = resources.displayMetrics.widthPixels.divideAndRound()

/**
 * At least two columns even on narrow screens. For example, 1080px wide with 3x density means a
 * 690px thumbnail, which gives 1, raised to 2.
 */
fun Int.divideAndRound(divideBy: Int = thumbnailSize.roundToInt()): Int = (this / divideBy).coerceAtLeast(2)

val sqrtHalfInverse: Float = 2f.pow(-0.5f)

// Thumbnail width in pixels, used to derive the number of grid columns
private val thumbnailSize = 230.dp.value.dpToPx()
