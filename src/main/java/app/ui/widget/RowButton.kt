/*
 * Draws a full-width row of icon, gap and label that reacts to taps only when onClick is given.
 * The icon composable and the text string take precedence over the iconId and labelId resources.
 */
package app.ui.widget

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun RowButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconId: Int = 0,
    icon: (@Composable () -> Unit)? = null,
    @StringRes labelId: Int = 0,
    text: String? = null,
    onClick: (() -> Unit)? = null
) {
    // Clickable is applied before padding, so the padded area also takes taps; without onClick the
    // row is not clickable.
    val clickableModifier = if (onClick != null) {
        modifier.fillMaxWidth().clickable(onClick = onClick)
    } else {
        modifier.fillMaxWidth()
    }
    Row(
        modifier = clickableModifier.padding(
            horizontal = dimensionResource(R.dimen.space_x3),
            vertical = dimensionResource(R.dimen.space_x2)
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // icon?.invoke() yields Unit, not null, so the Icon is drawn only when icon is null, and
        // iconId must then name a real drawable.
        icon?.invoke() ?: Icon(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
        )
        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x2)))
        // With text null, labelId must be a real string resource, as the default 0 cannot be
        // loaded.
        Text(
            text = text ?: stringResource(id = labelId),
            fontSize = fontDimensionResource(R.dimen.text_label_normal)
        )
    }
}
