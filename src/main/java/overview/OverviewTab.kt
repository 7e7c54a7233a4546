/*
 * Shows a document's pages as a grid of thumbnail cards, each with its page number, a bookmark
 * icon and a colored dot for highlighted or bookmarked pages. The column count starts from the
 * context's value and is then recomputed from the grid's measured width. Each card waits until its
 * own size is known, asks the view model for a page file at that size, and shows a loading widget
 * until the file arrives. Tapping a card makes it the current page, hands the index to the
 * previous screen and goes back. On first composition the grid restores a saved scroll position or
 * scrolls to the current page, and DIFF mode jumps to the top.
 */
package overview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import de.peltetro.lookup.ui.reader.content.ContentViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.divideAndRound
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.getGridColumns
import de.peltetro.lookup.ui.util.sqrtHalfInverse
import de.peltetro.lookup.ui.util.selectedIconBackground
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.overview.ScrollPosition
import app.overview.OverviewMode
import ui.common.LoadingWidget
import java.io.File

@Composable
fun OverviewTab(
	viewModel: OverviewViewModel,
	contentViewModel: ContentViewModel,
	navController: NavController,
	onScroll: (ScrollPosition) -> Unit,
	scrollPosition: ScrollPosition?,
	overviewMode: OverviewMode
) {
	val gridState = rememberLazyGridState()
	// Reading these derived values through delegates makes this composable recompose when the
	// first visible index or offset changes, so the onScroll call below reports every scroll.
	val firstVisibleItemIndex by remember {
		derivedStateOf { gridState.firstVisibleItemIndex }
	}
	val firstVisibleItemScrollOffset by remember {
		derivedStateOf { gridState.firstVisibleItemScrollOffset }
	}
	// Runs on every composition, so the caller receives the position even when nothing scrolled.
	onScroll(ScrollPosition(firstVisibleItemIndex, firstVisibleItemScrollOffset))
	val context = LocalContext.current
	// Remembered without keys, so the context value is only the starting count; later changes come
	// only from the width measurement below.
	val calculatedGridSize = remember {
		mutableStateOf(context.getGridColumns())
	}
	val displayedPageIndices = viewModel.displayedPages.collectAsStateLifecycleAware()
	LazyVerticalGrid(
		columns = GridCells.Fixed(calculatedGridSize.value),
		modifier = Modifier
			.fillMaxSize()
			.onGloballyPositioned { coordinates ->
				// derive the column count from the measured grid width
				coordinates.size.width.divideAndRound().run {
					// Writing only on a real change avoids a state write, and the recomposition it
					// triggers, on every layout pass.
					if (this != calculatedGridSize.value) {
						calculatedGridSize.value = this
					}
				}
			},
		state = gridState,
		verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.overview_grid_spacing_vertical)),
		horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.overview_grid_spacing_horizontal))
	) {
		// The key joins the index and the page id, for example "4-abc" for index 4 with id "abc".
		// A different page at the same index therefore gets fresh remembered state instead of
		// reusing the old card size and file.
		itemsIndexed(
			displayedPageIndices.value,
			key = { _, pageIndex -> "$pageIndex-${viewModel.version.pages[pageIndex].id}" }
		) { _, pageIndex ->
			val isCurrentPage = viewModel.currentPage == pageIndex
			// Stays null until the first measurement, because the page file request needs pixel
			// dimensions.
			var cardSize by remember {
				mutableStateOf<IntSize?>(null)
			}
			Surface(
				modifier = Modifier
					.fillMaxWidth()
					.aspectRatio(sqrtHalfInverse)
					.border(
						width = (if (isCurrentPage) 3 else 1).dp,
						color = if (isCurrentPage) {
							MaterialTheme.colors.primary
						} else {
							colorResource(id = R.color.page_overview_border_color)
						}
					)
					.clickable {
						// The previous back stack entry's saved state is written before popping,
						// so that screen can read "currentPage" when it resumes. With no previous
						// entry, only the view model is updated.
						viewModel.setCurrentPage(pageIndex)
						// hand the selected page back to the previous screen
						navController.previousBackStackEntry?.savedStateHandle?.set("currentPage", pageIndex)
						navController.popBackStack()
					}
					.onSizeChanged { cardSize = it },
				color = colorResource(id = R.color.page_overview_background_color)
			) {
				Box {
					val size = cardSize
					if (size != null) {
						var file by remember {
							mutableStateOf<File?>(null)
						}
						// Keyed only on pageIndex, so the file is requested once with the size
						// from the first measurement, and later resizes do not request it again.
						LaunchedEffect(pageIndex) {
							file = viewModel.getPageFile(pageIndex, size.width, size.height)
						}
						// While the request is pending the file is null, so the loading widget
						// fills the card.
						file?.let {
							AsyncImage(
								model = it,
								contentDescription = null,
								modifier = Modifier.fillMaxSize()
							)
						} ?: run {
							LoadingWidget()
						}
					}

					// Drawn whether or not the card has been measured, so the number shows even
					// before the thumbnail area appears.
					Text(
						text = contentViewModel.getPageNumber(pageIndex).toString(),
						modifier = Modifier
							.align(Alignment.BottomEnd)
							.padding(dimensionResource(id = R.dimen.space_x1))
							.background(
								Color.Green.copy(alpha = 0.7f),
								RoundedCornerShape(dimensionResource(id = R.dimen.box_corner_radius))
							)
							.padding(dimensionResource(id = R.dimen.space_x1)),
						color = Color.Black,
						fontSize = fontDimensionResource(R.dimen.text_label_small),
						fontWeight = FontWeight.Black
					)

					val pageBookmarkIndices = viewModel.pagesByIndex.collectAsStateLifecycleAware()
					// The icon depends only on whether pagesByIndex has this index as a key; the
					// mapped value is not read.
					if (pageBookmarkIndices.value.containsKey(pageIndex)) {
						Icon(
							painter = painterResource(id = R.drawable.ic_bookmark_filled),
							contentDescription = null,
							modifier = Modifier
								.padding(dimensionResource(id = R.dimen.space_x1))
								.selectedIconBackground()
								.size(dimensionResource(id = R.dimen.common_icon_size))
								.align(Alignment.TopEnd),
							tint = MaterialTheme.colors.primary
						)
					}

					val newPageIndices = viewModel.highlightedPageIndices.collectAsStateLifecycleAware()
					val oldPageIndices = viewModel.bookmarkedPageIndices.collectAsStateLifecycleAware()
					// Highlighted is checked first, so a page in both sets gets the "new" color; a
					// page in neither gets no dot.
					val labelColor = if (newPageIndices.value.contains(pageIndex)) {
						colorResource(id = R.color.bg_label_new)
					} else if (oldPageIndices.value.contains(pageIndex)) {
						colorResource(id = R.color.bg_label_old)
					} else {
						null
					}
					labelColor?.let {
						Spacer(
							modifier = Modifier
								.padding(dimensionResource(id = R.dimen.space_x1))
								.size(dimensionResource(id = R.dimen.space_x3))
								.clip(CircleShape)
								.background(it)
								.align(Alignment.BottomStart)
						)
					}
				}
			}
		}
	}
	// Keyed on Unit, so this runs once each time the tab enters composition. A null scrollPosition
	// means nothing was saved, and the grid scrolls to the current page.
	LaunchedEffect(Unit) {
		if (scrollPosition == null) {
			gridState.scrollToItem(viewModel.currentPage)
		} else {
			gridState.scrollToItem(scrollPosition.firstVisibleItemIndex, scrollPosition.firstVisibleItemScrollOffset)
		}
	}
	// Runs again whenever the mode changes. The loading flag is true only in DIFF mode and is
	// reset to false in any other mode.
	LaunchedEffect(overviewMode) {
		viewModel.setLoading(overviewMode == OverviewMode.DIFF)
		if (overviewMode == OverviewMode.DIFF) {
			gridState.scrollToItem(0, 0)
		}
	}
}
