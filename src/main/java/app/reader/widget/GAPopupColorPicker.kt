/*
 * Shows a popup row of round color swatches under a title and reports the tapped color to the
 * caller as an ARGB int. The caller owns the current selection. It passes it in as selectedColor,
 * and each swatch whose ARGB value equals it gets a checkmark. The popup measures its own content
 * and then shifts itself up by that height. ColorButton draws one swatch and its optional
 * checkmark.
 */
package app.reader.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * The color picker of the reader's selection popup.
 *
 * It works on plain ARGB color values, so it can be used wherever a color has to be picked in the same design.
 */
@Composable
fun GAPopupColorPicker(title: String, onDismissRequest: () -> Unit, selectedColor: Int,
                              onColorSelected: (Int) -> Unit, showNoneOption: Boolean = false) {

    // Holds the popup's vertical offset in pixels, not an index. It starts at 0, so the first
    // frame sits at the anchor. It is then set to minus the measured content height, e.g. 120 px
    // tall gives IntOffset(0, -120).
    var selectedIndex by remember { mutableStateOf(0) }

    // The list of colors to apply to the selected text.
    val colors = listOfNotNull(
        if (showNoneOption) Color.Transparent else null,
        colorResource(R.color.ga_blue),
        colorResource(R.color.ga_yellow),
        colorResource(R.color.ga_red),
        colorResource(R.color.ga_green),
        colorResource(R.color.ga_dark_green),
        colorResource(R.color.ga_black),
        colorResource(R.color.ga_white),
        colorResource(R.color.ga_orange),
    )

    // Because the popup is focusable, it takes input focus and leaves closing to onDismissRequest.
    // Picking a color does not call onDismissRequest itself.
    Popup(alignment = Alignment.TopCenter, onDismissRequest = onDismissRequest, offset = IntOffset(0, selectedIndex),
        properties = PopupProperties(focusable = true)
    ) {
        // The onSizeChanged measurement comes before padding in the chain, so the height it
        // reports includes the padding.
        Column(
            modifier = Modifier.background(color = colorResource(R.color.reader_selection_popup_background),
                shape = RoundedCornerShape(3.dp))
                // Move the popup up by its own height.
                .onSizeChanged { selectedIndex = -it.height }
                .padding(dimensionResource(R.dimen.space_x1)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, fontSize = fontDimensionResource(R.dimen.text_label_small), color = colorResource(R.color.reader_selection_popup_on_background))
            Row {
                // Selection is matched by comparing ARGB ints. If selectedColor matches no entry,
                // no swatch is marked. If several entries share that value, each one is marked. A
                // tap reports the swatch's ARGB value without changing any state here.
                colors.forEach { color ->
                    ColorButton(color = color, isSelected = color.toArgb() == selectedColor) { onColorSelected(color.toArgb()) }
                }
            }
        }
    }
}

/**
 * Draws one circular swatch that is clickable with no ripple. When isSelected is true, a small
 * checkmark badge overlaps its top-end corner.
 */
@Composable
private fun ColorButton(modifier: Modifier = Modifier, color: Color, isSelected: Boolean, onClick: () -> Unit) {

    // Used both to decide whether a swatch needs an outline and as the outline's contrast color.
    val backgroundColor = colorResource(R.color.reader_selection_popup_background)
    val foregroundColor = colorResource(R.color.reader_selection_popup_on_background)
    Box(
        modifier = modifier.padding(dimensionResource(R.dimen.ga_popup_color_padding))
            .clickable(interactionSource = MutableInteractionSource(), indication = null) { onClick() }
    ) {
        // The outline shows only when the swatch color equals the popup background; every other
        // swatch gets a transparent border.
        Image(
            modifier = Modifier.size(dimensionResource(R.dimen.ga_popup_color_size))
                .clip(CircleShape) // Add a circle border to be able to differentiate a color from the popup background.
                .border(width = 0.5.dp, color = if (color != backgroundColor) Color.Transparent else foregroundColor, shape = CircleShape),
            // Draw a dedicated image for the transparent color.
            painter = if (color == Color.Transparent) painterResource(R.drawable.ic_transparent) else ColorPainter(color),
            contentDescription = null
        )
        if (isSelected) {
            val checkmarkSize = dimensionResource(R.dimen.ga_popup_color_checkmark_size)
            // The badge is pushed a quarter of its size to the right and up, past the swatch's
            // corner. For a 16 dp badge that is 4 dp each way. The background comes after the
            // offset, so the surface-colored circle moves with the badge. The 1 dp padding then
            // shrinks the icon inside that circle.
            Icon(
                modifier = Modifier
                    .size(checkmarkSize)
                    .offset(checkmarkSize / 4, -checkmarkSize / 4)
                    .background(MaterialTheme.colorScheme.surface, CircleShape)
                    .padding(1.dp)
                    .align(Alignment.TopEnd), // Align the checkmark on the top end of the Box.
                painter = painterResource(R.drawable.ic_check),
                tint = MaterialTheme.colorScheme.onSurface, contentDescription = null
            )
        }
    }
}
