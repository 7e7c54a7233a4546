/*
 * Shows a single row heading one placed annotation: a page label followed by the annotation's
 * update time. Both children align by baseline, so the two texts share a baseline even at
 * different font sizes.
 */
package annotations.widget

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.annotation.PlacedAnnotation
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun AnnotationHeader(
    modifier: Modifier = Modifier,
    annotation: PlacedAnnotation
) {
    // The page is taken from the annotation's place once and inserted into the common_page string,
    // so the label and the annotation stay in step.
    val pageNumber: Int = annotation.place.pageFromDisplayIndex

    Row(
        modifier = modifier
    ) {
        Text(
            text = stringResource(R.string.common_page, pageNumber),
            modifier = Modifier.alignByBaseline(),
            fontSize = fontDimensionResource(R.dimen.text_label_normal)
        )
        // The start padding separates the time from the page label; adding alignByBaseline after
        // the padding keeps the baseline rule.
        DateTimeWidget(
            modifier = Modifier.padding(
                start = spaces(0.75f),
            ).alignByBaseline(),
            timestamp = annotation.updateTimestamp
        )
    }

}
