/*
 * Shows a content block for a library item. A centred header sits on a lightly tinted band,
 * followed by a divider, then the item's display name with horizontal padding and equal spacing
 * above and below, closed by a second divider. Nothing at all is emitted when the display name is
 * null or blank.
 */
package app.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import app.filter.LibraryItem
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun ContentSection(modifier: Modifier = Modifier, libraryItem: LibraryItem) {
    // A name made only of whitespace counts as blank, so the header is hidden along with it rather
    // than shown over an empty row.
    if (!libraryItem.displayName.isNullOrBlank()) {
        Column(modifier = modifier.fillMaxWidth()) {
            // The primary colour at alpha 0.1f gives the header band a 10% tint, with vertical
            // padding of space_x2.
            Text(
                text = stringResource(id = R.string.publication_details_content),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                    .padding(vertical = dimensionResource(id = R.dimen.space_x2)),
                fontSize = fontDimensionResource(R.dimen.text_label_normal),
                textAlign = TextAlign.Center
            )
            HorizontalDivider()
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.space_x2)))
            Text(
                text = libraryItem.displayName,
                modifier = Modifier
                    .padding(horizontal = dimensionResource(id = R.dimen.space_x4)),
                fontSize = fontDimensionResource(R.dimen.text_label_normal)
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.space_x2)))
            HorizontalDivider()
        }
    }
}
