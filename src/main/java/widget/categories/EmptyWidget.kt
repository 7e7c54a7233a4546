/*
 * Shows the empty state of the category list: a centred message, a create button that only
 * forwards its click, and fixed spacing around them.
 */
package widget.categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.AppButton

@Composable
fun EmptyWidget(
    onCreateClick: () -> Unit,
) {

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The same font size is used for the message's size and for its line height below, so the
        // two stay in proportion when the dimension resource changes.
        val textSize = fontDimensionResource(R.dimen.text_label_small)

        // Horizontal padding keeps the centred message away from the screen edges, because the
        // column fills the full width.
        Text(
            text = stringResource(R.string.user_categories_empty_message),
            modifier = Modifier.padding(horizontal = spaces(11)),
            fontSize = textSize,
            textAlign = TextAlign.Center,
            // line height is 4/3 of the font size
            lineHeight = textSize * 1.3333334f
        )

        // This gap separates the message from the button.
        Spacer(modifier = Modifier.height(spaces(4)))

        AppButton(
            text = stringResource(R.string.common_create),
            onClick = onCreateClick
        )

        // A larger trailing gap below the button pushes the centred group upward, because the
        // column centres everything vertically.
        Spacer(modifier = Modifier.height(spaces(10)))
    }
}
