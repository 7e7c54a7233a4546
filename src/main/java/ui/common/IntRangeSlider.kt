/*
 * Integer slider built on the float Material slider: it keeps its own float thumb position,
 * reports rounded integers floored at minValue while dragging, and on release snaps the thumb to
 * the last value the caller passed in.
 */
package ui.common

import androidx.compose.foundation.layout.height
import androidx.compose.material.Slider
import androidx.compose.material.SliderColors
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
fun IntRangeSlider(
    modifier: Modifier,
    colors: SliderColors? = null,
    range: IntRange,
    value: Int,
    minValue: Int = range.first,
    onValueChange: (Int) -> Unit,
    onValueChangeFinished: (() -> Unit)? = null,
) {
    val sliderValue = remember { mutableStateOf(value.toFloat()) }
    val finalValue = remember { mutableStateOf(value) }
    // Resyncs both local states whenever the caller supplies a new value, which is how finalValue
    // follows the accepted value.
    LaunchedEffect(value) {
        sliderValue.value = value.toFloat()
        finalValue.value = value
    }
    val sliderColors = colors ?: getSliderColors()
    // Drags below minValue are held there, so with range 0..10 and minValue 3 the thumb stops at
    // 3. steps is last - first - 1, so every integer is a stop: 0..10 gives 9 inner steps and 11
    // positions. On release, a dragged value the caller never passed back is dropped as the thumb
    // returns to finalValue.
    Slider(
        value = sliderValue.value,
        onValueChange = {
            sliderValue.value = max(it, minValue.toFloat())
            onValueChange(max(it, minValue.toFloat()).roundToInt())
        },
        modifier = modifier.height(dimensionResource(R.dimen.slider_height)),
        valueRange = range.first.toFloat()..range.last.toFloat(),
        steps = range.last - range.first - 1,
        onValueChangeFinished = {
            sliderValue.value = finalValue.value.toFloat()
            onValueChangeFinished?.invoke()
        },
        colors = sliderColors
    )

}

/**
 * Tick colors are transparent so the per-integer stops leave no marks on the track.
 */
@Composable
fun getSliderColors() = SliderDefaults.colors(
    thumbColor = colorResource(id = R.color.slider_thumb),
    activeTrackColor = colorResource(id = R.color.slider_track_active),
    inactiveTrackColor = colorResource(id = R.color.slider_track_inactive),
    activeTickColor = Color.Transparent,
    inactiveTickColor = Color.Transparent
)
