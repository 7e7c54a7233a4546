/*
 * Holds a single shared composable that draws a small circular progress spinner. It is sized to
 * the common icon dimension, inset by 4 dp, with a 2 dp stroke, and ButtonSection uses it as the
 * download row's icon while a download is in progress.
 */
package app.ui.widget

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import de.silkcodeapps.kohlhammer.feuerwehr.R

internal object ComposableSingletons {
    val buttonSectionLambda: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier
                .size(dimensionResource(id = R.dimen.common_icon_size))
                .padding(4.dp),
            strokeWidth = 2.dp
        )
    }
}
