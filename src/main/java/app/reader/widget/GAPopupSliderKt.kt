/*
 * Shows a focusable popup with a title and an integer slider, so the user can pick a value between
 * two bounds given in either order. The popup measures its own height into state and uses it to
 * lift itself above its anchor point. Values go through calcWrappedValue on the way into the
 * slider and again on the way out. The slider always works on an ascending range, and the caller
 * gets values in its own orientation. Closing the popup is left to onDismissRequest.
 */
package app.reader.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.IntRangeSlider

@Composable
fun GAPopupSlider(
    title: String,
    onDismissRequest: () -> Unit,
    value: Int,
    valueFrom: Int,
    valueTo: Int,
    onValueChange: (Int) -> Unit
) {

    // Starts at 0, so the first layout places the popup at the anchor's top start. After the
    // column is measured it becomes minus that height, and the popup recomposes at the new offset.
    var scrollPosition by remember { mutableStateOf(0) }

    Popup(
        alignment = Alignment.TopStart,
        offset = IntOffset(0, scrollPosition),
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true)
    ) {
        // onSizeChanged comes before padding in the chain, so the stored height includes the
        // padding and matches the drawn background.
        Column(
            modifier = Modifier
                .width(dimensionResource(R.dimen.ga_popup_width))
                .background(
                    colorResource(R.color.reader_selection_popup_background),
                    shape = RoundedCornerShape(3.dp)
                )
                // Shift the popup up by its own height
                .onSizeChanged { scrollPosition = -it.height }
                .padding(dimensionResource(R.dimen.space_x1)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Text(
                text = title,
                color = colorResource(R.color.reader_selection_popup_on_background),
                fontSize = fontDimensionResource(R.dimen.text_label_small)
            )

            // With valueFrom=10 and valueTo=2 this gives 2..10, so the slider always gets
            // ascending bounds. Ascending bounds pass through unchanged.
            val wrappedValueRange = IntRange(
                calcWrappedValue(valueFrom, valueTo, valueFrom),
                calcWrappedValue(valueFrom, valueTo, valueTo)
            )
            // With bounds 10 and 2, a value of 8 maps to 4. When the slider later reports 4, the
            // same mapping turns it back into 8, because the mapping is its own inverse.
            val wrappedValue = calcWrappedValue(valueFrom, valueTo, value)

            IntRangeSlider(
                range = wrappedValueRange,
                value = wrappedValue,
                onValueChange = { newValue: Int ->
                    onValueChange(calcWrappedValue(valueFrom, valueTo, newValue))
                },
                colors = SliderDefaults.colors(
                    thumbColor = colorResource(R.color.slider_popup_thumb),
                    activeTrackColor = colorResource(R.color.slider_popup_track_active),
                    inactiveTrackColor = colorResource(R.color.slider_popup_track_inactive),
                    activeTickColor = Color.Transparent,
                    inactiveTickColor = Color.Transparent,
                ),
                modifier = Modifier,
            )
            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}

// Mirrors the value when the range runs from a higher to a lower bound
private fun calcWrappedValue(first: Int, last: Int, current: Int): Int =
    when {
        // first + last - current reflects current about the midpoint of the two bounds, so the
        // ends swap and the spacing between values is kept.
        first > last -> first - current + last
        else -> current
    }
