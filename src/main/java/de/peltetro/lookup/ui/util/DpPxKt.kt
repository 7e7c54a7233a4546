/*
 * Both delegate to the Float extensions of the same names, applied to the dp amount.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.ui.unit.Dp

/** Pixels for a Dp value, as for its Float amount of dp. */
fun Dp.dpToPx(): Float = value.dpToPx()
fun Dp.dpToPxFloat(): Float = value.dpToPxFloat()
