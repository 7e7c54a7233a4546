package account.widget2

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Version of [Divider] that allows displaying some text inside the divider.
 *
 * @param modifier  [Modifier] markierte [Row], welche [Text] und [Divider]
 *                  aufnimmt.
 * @param text      [String] welcher zwischen den beiden [Divider] dargestellt wird.
 * @param color     Farbe der beiden [Divider].
 */
@Composable
fun HorizontalDivider(

    modifier: Modifier = Modifier,

    text: String? = null,

    color: Color = MaterialTheme.colors.primary.copy(alpha = 0.5f),

    thickness: Dp = 0.5.dp,
) {

    // Without text a single full-width divider is drawn and the Row layout is skipped.
    if (text == null) {
        Divider(modifier, color = color, thickness = thickness)
    } else {

        Row(modifier, verticalAlignment = Alignment.CenterVertically) {

            // Both dividers share weight 1, so they split the space left after the text equally
            // and keep the text centred.
            Divider(

                Modifier

                    // inner dividers weighted
                    .weight(1f),

                color = color,

                thickness = thickness,
            )

            // The padding on each side keeps the text from touching either divider.
            Text(

                text = text,

                modifier = Modifier.padding(
                    horizontal = dimensionResource(R.dimen.space_x2),
                ),

                fontSize = fontDimensionResource(R.dimen.text_label_normal)
            )

            Divider(

                Modifier

                    // inner dividers weighted
                    .weight(1f),

                color = color,

                thickness = thickness,
            )
        }
    }
}
