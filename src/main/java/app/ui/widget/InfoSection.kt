/*
 * Shows a publication info block: a tinted, centred heading, a divider, an error-coloured notice
 * if the reader lacks read rights, the given annotated info text, and a closing divider. All
 * spacing and text sizes come from shared dimension resources, and hasReadRights only decides
 * whether the notice appears.
 */
package app.ui.widget

import account.widget2.HorizontalDivider
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun InfoSection(
    modifier: Modifier = Modifier,
    infoText: AnnotatedString,
    hasReadRights: Boolean
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // The tint is the primary colour at 10 % alpha. It is applied before the vertical padding,
        // so it also covers the padded area.
        Text(
            text = stringResource(R.string.publication_details_info),
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                .padding(vertical = dimensionResource(id = R.dimen.space_x2)),
            fontSize = fontDimensionResource(id = R.dimen.text_label_normal),
            textAlign = TextAlign.Center
        )
        HorizontalDivider()
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.space_x2)))
        // When hasReadRights is false, the notice goes above the info text. Its own spacer makes
        // the gap below it match the gap above it.
        if (!hasReadRights) {
            Text(
                text = stringResource(R.string.publication_details_info_no_read_rights),
                modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.space_x4)),
                color = MaterialTheme.colorScheme.error,
                fontSize = fontDimensionResource(id = R.dimen.text_label_normal)
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.space_x2)))
        }
        // Passing an AnnotatedString keeps any styles or spans the caller built into infoText.
        Text(
            text = infoText,
            modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.space_x4)),
            fontSize = fontDimensionResource(id = R.dimen.text_label_normal)
        )
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.space_x2)))
        HorizontalDivider()
    }
}
