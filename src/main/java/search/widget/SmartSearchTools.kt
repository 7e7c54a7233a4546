/*
 * Shows each SearchOperator as a tappable symbol in a horizontally scrolling row and reports the
 * tapped operator through onClick. Operators appear in enum declaration order, with a thin
 * onSurface line separating neighbours.
 */
package search.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.search2.SearchOperator
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun SmartSearchTools(
    modifier: Modifier = Modifier,
    onClick: (SearchOperator) -> Unit,
) {
    LazyRow(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surface.copy(alpha = if (isSystemInDarkTheme()) 0.5f else 1.0f))
    ) {
        // Each enum constant serves as its item key, which stays unique because constants are
        // distinct; the index is kept for the separator check.
        items(SearchOperator.entries.size, key = { SearchOperator.entries[it] }) { index ->
            val item = SearchOperator.entries[index]
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
            ) {
                Text(
                    text = item.symbol,
                    modifier = Modifier
                        .clickable {
                            onClick(item)
                        }.padding(horizontal = spaces(3), vertical = spaces(2)),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = fontDimensionResource(R.dimen.text_label_normal),
                )

                // Vertical separator between operators, omitted after the last one
                if (index < SearchOperator.entries.size - 1) {
                    Spacer(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.onSurface)
                    )
                }
            }
        }
    }
}
