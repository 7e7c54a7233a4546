/*
 * Provides two Material buttons of a fixed 155 by 40 dp size that share one label style: the
 * button text dimension with zero letter spacing. AppButton is filled and takes its colors from
 * app color resources. AppOutlineButton has a transparent fill and a colored border.
 */
package ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * containerColor sets only the enabled background. Text color and both disabled colors always come
 * from the fixed color resources.
 */
@Composable
fun AppButton(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    containerColor: Color = colorResource(id = R.color.button_enabled_background),
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier.size(width = 155.dp, height = 40.dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = containerColor,
            contentColor = colorResource(id = R.color.button_enabled_text),
            disabledBackgroundColor = colorResource(id = R.color.button_disabled_background),
            disabledContentColor = colorResource(id = R.color.button_disabled_text)
        )
    ) {
        Text(
            text = text,
            fontSize = fontDimensionResource(id = R.dimen.text_button),
            letterSpacing = 0.sp
        )
    }
}

/**
 * There is no enabled parameter, so this button is always clickable. containerColor colors only
 * the border here, never the fill.
 */
@Composable
fun AppOutlineButton(
    modifier: Modifier = Modifier,
    text: String,
    containerColor: Color = colorResource(id = R.color.button_enabled_background),
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier.size(width = 155.dp, height = 40.dp),
        elevation = null,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent,
            contentColor = MaterialTheme.colors.primary
        ),
        border = ButtonDefaults.outlinedBorder.copy(brush = SolidColor(containerColor))
    ) {
        Text(
            text = text,
            fontSize = fontDimensionResource(id = R.dimen.text_button),
            letterSpacing = 0.sp
        )
    }
}
