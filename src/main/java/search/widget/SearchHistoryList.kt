/*
 * Renders a titled list of recent search queries in which each row can be tapped to run the query
 * again, or swiped to reveal a delete action. Only one row at a time is drawn revealed: remembered
 * state holds the selected item, and revealing another row replaces it. Taps and deletions go only
 * to the caller's callbacks, and the list never removes anything itself, so the caller must pass
 * in an updated list. Rows get alternating backgrounds and have a divider below each one.
 */
package search.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import ui.common.SwipeToDelete
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.annotation.SearchHistoryItem
import account.widget2.HorizontalDivider

@Composable
fun SearchHistoryList(
    modifier: Modifier = Modifier,
    items: List<SearchHistoryItem>,
    onItemClick: (item: SearchHistoryItem) -> Unit,
    onItemDelete: (item: SearchHistoryItem) -> Unit
) {

    // Null means no row is revealed. Each row checks itself against this value with ==, so which
    // row shows as revealed depends on how SearchHistoryItem defines equality. When any row
    // reports that it has collapsed, the selection is cleared, even if a different row was the
    // selected one.
    var selectedItem by remember { mutableStateOf<SearchHistoryItem?>(null) }

    Column(
        modifier = modifier
    ) {

        // Headline
        Text(
            text = stringResource(id = R.string.search_recent_title),
            modifier = Modifier.padding(horizontal = spaces(3)),
            fontSize = fontDimensionResource(R.dimen.text_label_normal)
        )

        // Adds a gap one and a half spacing units high between the headline and the divider above
        // the first row.
        Spacer(modifier = Modifier.height(spaces(1.5f)))

        // List
        HorizontalDivider()
        // Rows are keyed by item id, so each row keeps its own state, such as its swipe position,
        // with its item when items are removed or reordered. Ids must be unique within the list,
        // because LazyColumn throws on duplicate keys. The background alternates by index: rows 0,
        // 2 and 4 get onBackground at 10% alpha, while rows 1 and 3 use surface. Long queries are
        // cut to one ellipsized line.
        LazyColumn(
            content = {
                items(
                    count = items.size,
                    key = { items[it].id },
                    itemContent = { index ->
                        SwipeToDelete(
                            isRevealed = items[index] == selectedItem,
                            onRevealed = { selectedItem = if (it) items[index] else null },
                            onDelete = { onItemDelete(items[index]) },
                            content = {
                                Text(
                                    text = items[index].query,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(
                                            color =
                                            if (index % 2 == 0) MaterialTheme.colors.onBackground.copy(
                                                alpha = 0.1f
                                            )
                                            else MaterialTheme.colors.surface
                                        )
                                        .clickable { onItemClick(items[index]) }
                                        .padding(horizontal = spaces(3), vertical = spaces(2.5f)),
                                    fontSize = fontDimensionResource(R.dimen.text_label_small),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        )
                        HorizontalDivider()
                    }
                )
            }
        )

    }

}
