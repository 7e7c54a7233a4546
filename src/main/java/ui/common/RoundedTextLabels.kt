/*
 * Draws pill-shaped text labels. The base widget takes explicit colors and an optional click
 * handler. The themed variant picks surface and onSurface from the Material theme, swaps them when
 * inverted, and delegates to the base widget.
 */
package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun RoundedTextLabelWidget(
    label: String,
    backgroundColor: Color,
    borderColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    val labelFontSize = fontDimensionResource(id = R.dimen.text_library_item_cover_label)
    // The 50 is a percent of the size, so the corners equal half the height and the ends are fully
    // round.
    val shape = RoundedCornerShape(50)

    // Only a non-null onClick adds clipping, click handling and a space_x2 padding. Because that
    // padding comes before the background and border, it enlarges the touch area around the pill
    // without making the visible pill bigger.
    val clickableModifier = onClick?.let {
        modifier
            .clip(shape)
            .clickable(onClick = it)
            .padding(dimensionResource(id = R.dimen.space_x2))
    }
    // Without a click handler, the background and border attach directly to the caller's modifier,
    // so no outer spacing is added.
    val contentModifier = (clickableModifier ?: modifier)
        .background(backgroundColor, shape)
        .border(0.5.dp, borderColor, shape)
        .padding(horizontal = dimensionResource(id = R.dimen.space_small))

    Text(
        text = label,
        modifier = contentModifier,
        color = textColor,
        fontSize = labelFontSize,
        lineHeight = labelFontSize * 1.3f
    )
}

@Composable
fun ThemedRoundedTextLabelWidget(
    label: String,
    modifier: Modifier = Modifier,
    inverted: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // When not inverted, the label uses a surface fill with onSurface border and text; inverted
    // swaps these. The border and the text always share one color.
    val backgroundColor = if (inverted) MaterialTheme.colors.onSurface else MaterialTheme.colors.surface
    val borderColor = if (inverted) MaterialTheme.colors.surface else MaterialTheme.colors.onSurface
    val textColor = if (inverted) MaterialTheme.colors.surface else MaterialTheme.colors.onSurface

    RoundedTextLabelWidget(
        label = label,
        backgroundColor = backgroundColor,
        borderColor = borderColor,
        textColor = textColor,
        modifier = modifier,
        onClick = onClick
    )
}
