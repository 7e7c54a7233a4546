/*
 * Shows library items as cards in a lazily scrolling column and forwards each card's actions to
 * the caller with that card's item. The same remembered scroll state drives the column and a
 * derived Boolean that tells the caller whether the list has left its top.
 */
package app.library.grid

import app.filter.LibraryItem
import app.library.card.LibraryCard
import app.library.card.LibraryLayout
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * The opt-in is needed for animateItemPlacement on each card.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListLayout(
    modifier: Modifier = Modifier,
    libraryItems: List<LibraryItem>,
    isCoverLoading: (LibraryItem) -> Boolean,
    onVersionsClick: (LibraryItem) -> Unit,
    onDownloadClick: (LibraryItem) -> Unit,
    onCartClick: (LibraryItem) -> Unit,
    onPrintClick: (LibraryItem) -> Unit,
    onFavoriteClick: (LibraryItem) -> Unit,
    onDeleteClick: (LibraryItem) -> Unit,
    onCoverClick: (LibraryItem) -> Unit,
    onClick: (LibraryItem) -> Unit,
    hasScrollOffset: (Boolean) -> Unit,
) {
    // It is remembered across recompositions and shared by the scroll check and the LazyColumn.
    val listState = rememberLazyListState()

    // Reports whether the list has been scrolled away from its top
    hasScrollOffset(
        remember {
            // Reading .value during composition recomposes this function only when the Boolean
            // flips, not on every scrolled pixel. hasScrollOffset still runs on every
            // recomposition, so callers may get the same value repeatedly.
            derivedStateOf {
                // Index 0 with offset 10 gives false and offset 11 gives true. Any index of 1 or
                // more gives true whatever the offset.
                listState.firstVisibleItemIndex > 0 ||
                listState.firstVisibleItemScrollOffset > 10
            }
        }.value,
    )

    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(bottom = spaces(2)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small)),
    ) {
        // Keying by displayId lets cards keep their identity when the list reorders, so placement
        // animations work. Duplicate displayId values make LazyColumn throw.
        items(
            count = libraryItems.size,
            key = { index -> libraryItems[index].displayId },
        ) { index ->
            val libraryItem = libraryItems[index]
            // Each lambda captures this item, so a card's actions need no index.
            LibraryCard(
                modifier = Modifier.animateItemPlacement(),
                libraryItem = libraryItem,
                isCoverLoading = isCoverLoading(libraryItem),
                onClick = { onClick(libraryItem) },
                onCoverClick = { onCoverClick(libraryItem) },
                onVersionsClick = { onVersionsClick(libraryItem) },
                onDownloadClick = { onDownloadClick(libraryItem) },
                onCartClick = { onCartClick(libraryItem) },
                onPrintClick = { onPrintClick(libraryItem) },
                onFavoriteClick = { onFavoriteClick(libraryItem) },
                onDeleteClick = { onDeleteClick(libraryItem) },
                layout = LibraryLayout.LIST,
            )
        }
    }
}
