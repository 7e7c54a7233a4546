/*
 * Lays out a media file's title and optional description in a padded, top-aligned column. Fixed
 * vertical spacers separate the title, the description and the column's end. The description block
 * and its leading spacer are only emitted when the metadata carries one.
 */
package widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import app.annotation.SearchItem
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun MediaFileTextSection(
    modifier: Modifier = Modifier,
    metadata: SearchItem.ItemBase,
) {
    Column(
        modifier = modifier.padding(horizontal = spaces(3)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(spaces(2)))

        Text(
            modifier = Modifier,
            text = metadata.title,
            fontSize = fontDimensionResource(R.dimen.text_label_big),
            style = TextStyle(fontWeight = FontWeight.Bold),
        )
        // A null description drops both the spacer and the text, so a title-only item does not get
        // a doubled gap.
        metadata.description?.let {
            Spacer(modifier = Modifier.height(spaces(2)))
            // The line height is the font size scaled by 10/7; for example, 14sp text gets 20sp
            // line spacing.
            Text(
                modifier = Modifier,
                text = it,
                fontSize = fontDimensionResource(R.dimen.text_label_normal),
                lineHeight = fontDimensionResource(R.dimen.text_label_normal) * 10f / 7f,
            )
        }

        // The trailing spacer keeps a gap below the last text whether or not a description was
        // shown.
        Spacer(modifier = Modifier.height(spaces(2)))
    }
}
