/*
 * Shows a document version as a row, with its cover image on the left and its title, publisher and
 * page count stacked to the right. The cover path is resolved from the version once. The image
 * loads that path asynchronously and shows LoadingWidget in the meantime. Each text line appears
 * only when its field is non-null, so a null documentVersion leaves the column empty.
 */
package ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.annotation.DocumentVersion
import coil.compose.SubcomposeAsyncImage
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.getLocalFilePathForItem
import de.peltetro.lookup.ui.util.sqrtHalfInverse
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.material3.Text

@Composable
fun VersionDetailsWidget(
    modifier: Modifier = Modifier,
    documentVersion: DocumentVersion?
) {
    // Stays null when documentVersion is null, which gives the image a null model.
    val coverPath = documentVersion?.let { getLocalFilePathForItem(it) }
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The width is fixed at 120 dp, and aspectRatio derives the height from it. Crop then
        // fills that box with the cover without distorting it.
        SubcomposeAsyncImage(
            model = coverPath,
            loading = { LoadingWidget() },
            contentDescription = null,
            modifier = Modifier
                .width(120.dp)
                .aspectRatio(sqrtHalfInverse),
            contentScale = ContentScale.Crop
        )
        // weight(1f) gives the column all the width left after the image. The padding separates
        // the text from the cover.
        Column(modifier = Modifier
            .weight(1f)
            .padding(spaces(2))) {
            // The title is bold and capped at three lines.
            documentVersion?.title?.let {
                Text(
                    text = it,
                    fontSize = fontDimensionResource(R.dimen.text_label_normal),
                    fontWeight = FontWeight.Bold,
                    maxLines = 3
                )
            }
            documentVersion?.publisherName?.let {
                Text(modifier = Modifier.padding(top = spaces(1)),
                     text = it,
                     fontSize = fontDimensionResource(R.dimen.text_label_small),
                     maxLines = 2
                )
            }
            // The page count is passed as the format argument of the publication_details_pages
            // string resource.
            documentVersion?.numberOfPages?.let {
                Text(modifier = Modifier.padding(top = spaces(1)),
                    text = stringResource(R.string.publication_details_pages, it),
                    fontSize = fontDimensionResource(R.dimen.text_label_small)
                )
            }
        }
    }
}
