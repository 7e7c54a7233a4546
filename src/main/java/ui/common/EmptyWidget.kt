/*
 * Shows a text message centred across the full width, with 50dp padding on every side.
 */
package ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun EmptyWidget(text: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(50.dp),
        contentAlignment = Alignment.Center,
    ) {
        val fontSize = fontDimensionResource(R.dimen.text_label_small)
        Text(
            text = text,
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            lineHeight = fontSize * 5 / 3,
        )
    }
}
