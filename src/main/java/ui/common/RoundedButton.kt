/*
 * Draws a pill-shaped text button from a plain Text and a modifier chain instead of a Material
 * Button. The caller's modifier gets rounded clipping, a primary-color fill, click handling and
 * inner padding. The text is drawn in the surface color at a very small label size.
 */
package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun RoundedButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit
) {
    // Order matters here: clipping before the background and clickable keeps both the fill and the
    // ripple inside the rounded corners. The padding comes last, so it lies inside the fill and
    // the tap area, and the pill grows around the text by space_x2 horizontally and 2 dp
    // vertically.
    val paddedModifier = modifier
        .clip(RoundedCornerShape(dimensionResource(id = R.dimen.space_x2)))
        .background(color = MaterialTheme.colors.primary)
        .clickable { onClick() }
        .padding(
            horizontal = dimensionResource(id = R.dimen.space_x2),
            vertical = 2.dp
        )
    Text(
        text = text,
        modifier = paddedModifier,
        color = MaterialTheme.colors.surface,
        fontSize = fontDimensionResource(id = R.dimen.text_label_very_small)
    )
}
