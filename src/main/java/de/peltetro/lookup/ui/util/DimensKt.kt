/*
 * Converts between dp, px and sp using either Compose dimension resources or the system display
 * metrics, and scales a base spacing resource.
 */
package de.peltetro.lookup.ui.util

import android.content.res.Resources
import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun fontDimensionResource(@DimenRes id: Int): TextUnit {
    // The dp number is reused unchanged as sp, so a 16 dp resource yields 16 sp.
    val dimensionInDp = dimensionResource(id)
    return dimensionInDp.value.sp
}

@Composable
fun spaces(factor: Float): Dp {
    return dimensionResource(R.dimen.space_x1) * factor
}

@Composable
fun spaces(count: Int): Dp {
    return dimensionResource(R.dimen.space_x1) * count
}

fun Float.dpToPx(): Float {
    // The system display metrics are used here, so no Context is required.
    val density = Resources.getSystem().displayMetrics.density
    return this * density
}

fun Float.dpToPxFloat(): Float {
    val density = Resources.getSystem().displayMetrics.density
    return this * density
}

fun Int.dpToPxInt(): Int {
    val density = Resources.getSystem().displayMetrics.density
    // The result is truncated toward zero: 10 dp at density 2.625 is 26.25 px, returned as 26.
    return (this * density).toInt()
}

fun Float.pxToDp(): Float {
    val density = Resources.getSystem().displayMetrics.density
    return this / density
}

fun Float.pxToSp(): Float {
    val scaledDensity = Resources.getSystem().displayMetrics.scaledDensity
    return this / scaledDensity
}
