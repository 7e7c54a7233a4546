/*
 * Renders a centered column with a titled divider on top, a row of icon buttons with one button
 * per social network, and a second divider below. A tap on a button passes that button's network
 * to the caller's callback. The single enabled flag is applied to every button alike.
 */
package account.widget2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.annotation.SocialNetwork
import de.peltetro.lookup.ui.util.socialIconPainter
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun drawSocialSection(
    modifier: Modifier = Modifier,
    title: String,
    enabled: Boolean,
    availableNetworks: List<SocialNetwork>,
    onSocialNetworkClick: (SocialNetwork) -> Unit
) {
    // Both dividers use this one value, so the top and bottom lines always have the same
    // thickness.
    val dividerThickness = 1.dp
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        HorizontalDivider(
            text = title,
            thickness = dividerThickness
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_x1))
        ) {
            // Buttons appear in the same order as availableNetworks. An empty list leaves the row
            // empty, so only the two dividers show. Each lambda captures its own network, so the
            // second button reports the second list entry.
            availableNetworks.forEach { network ->
                showSocialButton(network = network, enabled = enabled) {
                    onSocialNetworkClick(network)
                }
            }
        }
        // Unlike the top divider, this one gets no text. Its top padding of one space_x1 unit
        // separates it from the button row.
        HorizontalDivider(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x1)),
            thickness = dividerThickness
        )
    }
}

@Composable
private fun showSocialButton(
    modifier: Modifier = Modifier,
    network: SocialNetwork,
    enabled: Boolean,
    onClick: () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled
    ) {
        // The painter is looked up from the network's name string, so the icon depends on that
        // name.
        Icon(
            painter = network.name.socialIconPainter(),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size))
        )
    }
}
