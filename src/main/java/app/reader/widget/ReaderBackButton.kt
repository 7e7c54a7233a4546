/*
 * Draws the reader's back button: a clickable box sized from a dimension resource, with a centred
 * undo icon in the theme's secondary colour.
 */
package app.reader.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import de.peltetro.lookup.ui.util.selectedIconBackground
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun ReaderBackButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, and the fixed size is appended after it.
    val buttonModifier =
        modifier.size(dimensionResource(R.dimen.topappbar_button_size))
    // Passing indication = null, together with a remembered interaction source, removes the
    // default press ripple, so a click shows no visual feedback from this box.
    Box(
        modifier = buttonModifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ), contentAlignment = Alignment.Center
    ) {
        // With contentDescription set to null, screen readers get no label for this button.
        Icon(
            painter = painterResource(R.drawable.ic_undo),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)).selectedIconBackground(),
            tint = MaterialTheme.colors.secondary
        )
    }
}
