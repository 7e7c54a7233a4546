package app.library.grid

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import app.filter.LibraryItem
import app.library.card.LibraryCard
import app.library.card.LibraryLayout
import de.peltetro.lookup.ui.util.getGridColumns
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import de.peltetro.lookup.ui.util.divideAndRound

/**
 * Lays out library items as cards in a vertical grid whose column count follows its measured
 * width, and passes every card action back to the caller with the card's item.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryGridLayout(
    modifier: Modifier = Modifier,
    libraryItems: List<LibraryItem>,
    isCoverLoading: (LibraryItem) -> Boolean,
    onVersionsClick: (item: LibraryItem) -> Unit,
    onDownloadClick: (item: LibraryItem) -> Unit,
    onCartClick: (item: LibraryItem) -> Unit,
    onPrintClick: (item: LibraryItem) -> Unit,
    onFavoriteClick: (item: LibraryItem) -> Unit,
    onDeleteClick: (item: LibraryItem) -> Unit,
    onCoverClick: (item: LibraryItem) -> Unit,
    onClick: (item: LibraryItem) -> Unit,
    hasScrollOffset: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val listState = rememberLazyGridState()
    // Starts from context.getGridColumns() on first composition only; after that, only the
    // positioning callback below replaces it.
    val width = remember { mutableStateOf(context.getGridColumns()) }

    // Stays false only at the very top: index 0 with offset 0 gives false, while index 0 with
    // offset 5 gives true.
    val isScrolled = remember { derivedStateOf { listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0 } }
    // Runs during composition, but reading the derived value only triggers recomposition when the
    // boolean flips, not on every scroll pixel.
    hasScrollOffset(isScrolled.value)

    // When the grid is positioned, its pixel width goes through divideAndRound(), and width is
    // written only if the result differs. A new value recomposes the grid with a new fixed column
    // count. Skipping equal values avoids extra state writes on every layout pass.
    LazyVerticalGrid(
        columns = GridCells.Fixed(width.value),
        modifier = modifier
            // Recompute the column count from the measured width
            .onGloballyPositioned { coordinates ->
                coordinates.size.width.divideAndRound().let { newWidth ->
                    if (newWidth != width.value) width.value = newWidth
                }
            },
        state = listState,
        contentPadding = PaddingValues(bottom = spaces(2)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.library_grid_spacing_vertical)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.library_grid_spacing_horizontal)),
    ) {
        // Keys come from displayId, so each item needs a distinct displayId, because a lazy grid
        // rejects duplicate keys. Stable keys also let animateItemPlacement move cards when the
        // list order changes.
        items(
            count = libraryItems.count(),
            key = { index -> libraryItems[index].displayId },
        ) { index ->
            val item = libraryItems[index]
            // Each callback wraps the caller's handler with this item, so the card itself never
            // needs to know which item it shows.
            LibraryCard(
                modifier = Modifier.animateItemPlacement(),
                libraryItem = item,
                isCoverLoading = isCoverLoading(item),
                onClick = { onClick(item) },
                onCoverClick = { onCoverClick(item)  },
                onVersionsClick = { onVersionsClick(item) },
                onDownloadClick = { onDownloadClick(item) },
                onCartClick = { onCartClick(item) },
                onPrintClick = { onPrintClick(item) },
                onFavoriteClick = { onFavoriteClick(item) },
                onDeleteClick = { onDeleteClick(item) },
                layout = LibraryLayout.GRID,
            )
        }
    }
}
