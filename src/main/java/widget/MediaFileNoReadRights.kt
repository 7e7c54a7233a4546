/*
 * Shows a single line of themed text, using the normal label size and the background's content
 * color, that tells the user they lack read rights for a media file.
 */
package widget

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun MediaFileNoReadRights(
    modifier: Modifier = Modifier,
) {
    Text(
        modifier = modifier,
        text = stringResource(R.string.media_library_details_no_read_rights),
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = fontDimensionResource(R.dimen.text_label_normal),
    )
}
