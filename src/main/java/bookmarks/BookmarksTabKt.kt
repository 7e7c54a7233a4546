/*
 * Shows the reader's bookmarks as a lazily built list of cards, each with a rendered image of its
 * page, or a centred message when the list is empty. State comes from the view model's state flow,
 * and nothing is drawn while its bookmarks are still null. Each card maps its bookmark's page to a
 * position through findPositionInGroup and renders a page image once the card has reported its
 * size. A card can also open its page by saving progress, handing the position to the previous
 * screen and popping back. Editing selects a bookmark, which shows a title popup until save or
 * cancel clears the selection.
 */
package bookmarks

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.reader.widget.BookmarkTextPopup
import bookmark.ui.widget.BookmarkItem
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import modifier.cardBackground
import modifier.elevated
import reader.util.findPositionInGroup
import java.io.File

/**
 * The opt-in is required by animateItemPlacement on the list items.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun BookmarksTab(
    navController: NavController,
    viewModel: BookmarksViewModel,
) {
    // The initial BookmarksState is used until the flow emits, so the first frames see null
    // bookmarks and draw nothing at all.
    val uiState by viewModel.stateFlow.collectAsStateLifecycleAware(BookmarksState())
    // Holds the uuid of the one card currently toggled on, or null for none, and is passed as
    // title to every card.
    val searchQuery = remember { mutableStateOf<String?>(null) }
    uiState.bookmarks?.let { bookmarks ->
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            if (bookmarks.isNotEmpty()) {
                LazyColumn(
                    contentPadding = PaddingValues(bottom = dimensionResource(R.dimen.space_small)),
                    verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small)),
                ) {
                    // Keying by annotation uuid keeps each item's remembered size and image with
                    // its bookmark when items move or are deleted, so uuids must be unique within
                    // the list.
                    items(
                        count = bookmarks.size,
                        key = {
                            bookmarks[it].annotation.uuid
                        },
                    ) { index ->
                        val bookmark = bookmarks[index]
                        val version = viewModel.version
                        val page = bookmark.annotation.place.pageFromIndex
                        val position = viewModel.readerPosition
                        // A negative result is treated as not found: no image is rendered and
                        // opening the page does nothing.
                        val positionInIterus =
                            version.findPositionInGroup(
                                pageIndex = page,
                                pages = position?.pagesInfo,
                            )
                        // The page image is only rendered once the item has reported its size.
                        var requestedImageDimensions by remember { mutableStateOf<IntOffset?>(null) }
                        var imageOfPage by remember { mutableStateOf<File?>(null) }
                        // Rendering starts only when both a size has been reported and the
                        // position is non-negative.
                        requestedImageDimensions?.takeIf { positionInIterus >= 0 }?.let { dimensions ->
                            LaunchedEffect(index) {
                                // The effect is keyed on index alone, so a later size report does
                                // not render again while the item keeps its index.
                                imageOfPage =
                                    viewModel.renderPageImage(
                                        pageIndex = positionInIterus,
                                        width = dimensions.x,
                                        height = dimensions.y,
                                    )
                            }
                        }
                        BookmarkItem(
                            modifier =
                                Modifier
                                    .height(dimensionResource(R.dimen.bookmarks_list_item_height))
                                    .elevated(elevation = 2.dp)
                                    .cardBackground()
                                    .animateItemPlacement(),
                            bookmark = bookmark,
                            onOffsetChanged = {
                                requestedImageDimensions = it
                            },
                            title = searchQuery.value,
                            file = imageOfPage,
                            onEdit = {
                                viewModel.selectBookmark(bookmark)
                            },
                            onDelete = {
                                viewModel.deleteBookmark(bookmark)
                            },
                            onOpenPage = {
                                if (positionInIterus >= 0) {
                                    // Progress is saved and "currentPage" is set on the previous
                                    // entry before popping, so that screen can read the position
                                    // when it resumes. If there is no previous entry, the set is
                                    // skipped but the pop still runs.
                                    viewModel.saveProgress(positionInIterus)
                                    navController.previousBackStackEntry?.savedStateHandle?.set(
                                        "currentPage",
                                        positionInIterus,
                                    )
                                    navController.popBackStack()
                                }
                            },
                            onToggle = { enabled ->
                                if (enabled) {
                                    // Turning a card on replaces whichever uuid was stored.
                                    searchQuery.value = bookmark.annotation.uuid
                                } else if (bookmark.annotation.uuid == searchQuery.value) {
                                    // Turning a card off clears the value only if this card is the
                                    // one stored, so another card's toggle is not undone.
                                    searchQuery.value = null
                                }
                            },
                        )
                    }
                }
                // The popup starts from uiState.title, or an empty string if that is null. Saving
                // updates the bookmark and then clears the selection, which hides the popup.
                uiState.editedBookmark?.let { bookmark ->
                    BookmarkTextPopup(
                        text = uiState.title.orEmpty(),
                        onCancelClick = { viewModel.clearSelection() },
                        onSaveClick = { updatedTitle ->
                            viewModel.updateBookmark(bookmark, updatedTitle)
                            viewModel.clearSelection()
                        },
                    )
                }
            } else {
                // Shown only once bookmarks have loaded and the list is empty.
                Text(
                    text =
                        stringResource(
                            R.string.bookmarks_empty_message,
                        ),
                    modifier =
                        Modifier
                            .align(Alignment.Center)
                            .padding(dimensionResource(R.dimen.space_x4)),
                    fontSize = fontDimensionResource(R.dimen.text_label_small),
                )
            }
        }
    }
}
