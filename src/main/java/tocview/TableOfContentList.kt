/*
 * Shows a table of contents as a lazy, scrolling list of tappable captions, each followed by a
 * divider. Each entry is indented by its nesting depth, and a tap reports the page of that entry.
 */
package tocview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/** One entry of a table of contents: its caption, the page it leads to and its nesting depth. */
data class TableOfContentItem(val caption: String, val page: Int, val depth: Int)

/** Lists the entries, indented by depth; a tap hands the entry's page to [onNavigationClick]. */
@Composable
fun TableOfContentList(
    modifier: Modifier = Modifier,
    dataSource: List<TableOfContentItem>,
    onNavigationClick: (Int) -> Unit,
) {
    /**
     * One spacing unit is used for the indent step and for the other three paddings.
     */
    val space = dimensionResource(R.dimen.space_medium)
    LazyColumn(modifier = modifier) {
        // The index is not used, and no key is given, so entries are keyed by their position in
        // the list.
        itemsIndexed(dataSource) { _, item ->
            Text(
                text = item.caption,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onNavigationClick(item.page) }
                    .padding(start = space * (item.depth + 1), end = space, top = space, bottom = space),
            )
            // Drawn after every entry, including the last.
            Divider()
        }
    }
}
