/*
 * Renders a column of details for one placed annotation: its header, the caller-supplied folders
 * text, a localized label, and then the annotation's own text. The folders value arrives already
 * styled as an AnnotatedString, so its styling comes from the caller. The component holds no state
 * and only lays out the content it is given.
 */
package app.annotations.weblinks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import annotations.widget.AnnotationHeader
import annotations.widget.AnnotationText
import app.annotation.PlacedAnnotation
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun AnnotationInfo(
    modifier: Modifier = Modifier,
    folders: AnnotatedString,
    annotation: PlacedAnnotation
) {
    // The padding is chained after the caller's modifier, so any padding the caller adds sits
    // outside this inner spacing.
    Column(
        modifier
            .padding(
                horizontal = dimensionResource(R.dimen.space_x3),
                vertical = dimensionResource(R.dimen.space_x3)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AnnotationHeader(annotation = annotation)

        // The folders text uses the very small label size and sits below the header.
        Text(folders,
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.space_x1)
            ),
            fontSize = fontDimensionResource(R.dimen.text_label_very_small)
        )

        // This fixed localized label introduces the annotation text that follows it.
        Text(
            text = stringResource(R.string.annotations_attachments_annotation),
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.space_x1)
            ),
            fontSize = fontDimensionResource(R.dimen.text_title_attachments)
        )

        // All three items below the header use the same space_x1 top padding, which keeps the
        // vertical spacing even.
        AnnotationText(
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.space_x1)
            ), annotation = annotation)
    }
}
