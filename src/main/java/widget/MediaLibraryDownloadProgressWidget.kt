/*
 * Draws a circular download progress ring at the common icon size with a small filled square
 * centred inside it. MediaFileButtonSection uses it as the icon of the row shown while a download
 * is in progress.
 */
package widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun MediaLibraryDownloadProgressWidget(
    progress: Float,
    modifier: Modifier = Modifier,
) {

    Box(
        modifier = modifier.size(dimensionResource(R.dimen.common_icon_size))
    ) {

        // The determinate Material 3 indicator expects progress from 0 to 1; its track uses the
        // primary colour at 25% alpha, so the part not yet filled shows as a faint version of the
        // ring.
        CircularProgressIndicator(
            modifier = Modifier,
            progress = progress,
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)
        )

        // The null content description makes the square decorative, so accessibility services skip
        // it.
        Icon(
            modifier = Modifier
                .align(Alignment.Center)
                .size(dimensionResource(R.dimen.common_icon_size_small)),
            painter = painterResource(R.drawable.ic_square_filled),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
