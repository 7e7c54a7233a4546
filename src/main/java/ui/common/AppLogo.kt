/*
 * Shows the logo drawable as a decorative image, stretched to full width with a horizontal inset
 * and sized from a dimension resource.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * The default modifier only adds vertical padding, so a caller passing its own modifier drops it;
 * the horizontal inset always applies.
 */
@Composable
fun AppLogo(modifier: Modifier = Modifier.padding(
    start = 0.dp,
    top = spaces(7),
    end = 0.dp,
    bottom = spaces(7)
    )){
    Image(
        painter = painterResource(R.drawable.logo),
        contentDescription = null,
        modifier = modifier.fillMaxWidth()
            .padding(
                start = spaces(9),
                top = 0.dp,
                end = spaces(9),
                bottom = 0.dp
            )
            .size(dimensionResource(R.dimen.logo_size)))
}
