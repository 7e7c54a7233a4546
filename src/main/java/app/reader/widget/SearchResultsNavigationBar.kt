/*
 * Draws a one-row bar for stepping through in-document search hits, with a search button at the
 * left, a previous/counter/next cluster in the middle and a close button at the right. It reads
 * the current index and the result list from SearchResultsState and only forwards clicks to the
 * caller's lambdas. It never changes the index itself, so the caller must update the state before
 * the counter and the button enablement can move.
 */
package app.reader.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import app.reader2.SearchResultsState
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ActionButton

/**
 * Navigation bar for in-document search results.
 */
@Composable
fun SearchResultsNavigationBar(
    modifier: Modifier = Modifier,
    searchResultsState: SearchResultsState,
    onSearchClick: () -> Unit,
    onPrevClick: () -> Unit,
    onNextClick: () -> Unit,
    onCrossClick: () -> Unit
) {
    // currentIndex is zero-based here and is shown one-based in the counter.
    val currentIndex = searchResultsState.currentIndex
    val searchResults = searchResultsState.searchResults
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.topappbar_height))
            .padding(horizontal = dimensionResource(R.dimen.space_x3)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ActionButton(R.drawable.ic_search, onClick = {
            onSearchClick()
        })
        // This spacer and the one before the close button both use weight 1f, so they split the
        // leftover width equally and center the navigation cluster.
        Spacer(modifier = Modifier.weight(1f))
        // Disabled at index 0, so the previous button cannot step below the first hit.
        ActionButton(
            icon = R.drawable.ic_navigate_prev,
            iconSize = dimensionResource(R.dimen.common_icon_size_small),
            enabled = currentIndex > 0,
            onClick = {
                onPrevClick()
            }
        )
        Spacer(modifier = Modifier.width(spaces(2.5f)))
        // For example, index 2 with 5 results reads "3/5".
        Text(
            text = "${currentIndex + 1}/${searchResults.size}",
            fontSize = fontDimensionResource(R.dimen.text_label_large)
        )
        Spacer(modifier = Modifier.width(spaces(2.5f)))
        // Enabled only while currentIndex < size - 1. With 5 results that is indices 0 to 3, and
        // with no results it is never enabled.
        ActionButton(
            icon = R.drawable.ic_navigate_next,
            iconSize = dimensionResource(R.dimen.common_icon_size_small),
            enabled = currentIndex < searchResults.size - 1,
            onClick = {
                onNextClick()
            }
        )
        Spacer(modifier = Modifier.weight(1f))
        ActionButton(
            painter = painterResource(R.drawable.ic_cross),
            onClick = {
                onCrossClick()
            }
        )
    }
}
