/*
 * Shows a list of images as a full-screen, swipeable gallery inside a modal bottom sheet that lies
 * over the host content passed in as content. The caller owns the sheet state and opens the sheet,
 * and this code only ever hides it, either from the cross button or from system back. A row of
 * dots at the bottom follows the pager's current page.
 */
package app.annotations.weblinks

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import de.peltetro.lookup.ui.util.BackPressHandler
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.launch
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.ActionButton

/**
 * A null selectedIndex never triggers a scroll, so the pager stays where it is, which is page 0 on
 * first composition. The caller must show sheetState; it is only hidden here.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ImagesModalSheetLayout(
    images: List<Uri>,
    selectedIndex: Int? = null,
    sheetState: ModalBottomSheetState,
    content: @Composable () -> Unit,
) {
    // hide() is a suspend call, so the click and back callbacks launch it in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()

    ModalBottomSheetLayout(
        sheetState = sheetState,
        scrimColor = ModalBottomSheetDefaults.scrimColor,
        sheetBackgroundColor = MaterialTheme.colors.surface,
        sheetContent = {
            if (sheetState.isVisible) {
                // Back is intercepted only while the sheet is visible, so system back hides the
                // sheet instead of leaving the screen; when it is false, back falls through to the
                // host.
                BackPressHandler(onBackPressed = { scope.launch { sheetState.hide() } })
            }

            ScreenScaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = {
                    TopAppBar(
                        title = "",
                        startButtons = listOf {
                            // With an empty title, this cross is the bar's only visible element.
                            ActionButton(
                                icon = R.drawable.ic_cross,
                                onClick = { scope.launch { sheetState.hide() } }
                            )
                        }
                    )
                }
            ) {
                // The page count is read through a lambda, so the pager follows changes to the
                // list's size; an empty list gives zero pages and no dots.
                val pagerState = rememberPagerState { images.size }

                // Because selectedIndex and images are keys, changing either restarts the effect.
                // For example, passing 2 for five images jumps to the third image.
                LaunchedEffect(selectedIndex, images) {
                    if (selectedIndex != null) {
                        // scrollToPage moves at once, without animation, so the sheet opens
                        // already on the chosen image.
                        pagerState.scrollToPage(selectedIndex)
                    }
                }

                // pageSpacing adds a gap between neighbouring pages while swiping, and Fit shows
                // each image whole within the page.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    pageSpacing = dimensionResource(R.dimen.space_x2),
                ) { page ->
                    AsyncImage(
                        model = images[page],
                        contentScale = ContentScale.Fit,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize()
                    )
                }

                // pager indicator
                PagerIndicator(
                    pagerState = pagerState,
                    pagerCount = images.size,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(
                        bottom = dimensionResource(R.dimen.space_x4)
                    )
                )
            }
        },
        content = content
    )
}

/** One dot per page below the pager; the current page's dot is drawn in the primary colour. */
@Composable
private fun PagerIndicator(pagerState: PagerState, pagerCount: Int, modifier: Modifier = Modifier) {
    // Dots are 8dp wide with 8dp between them; pagerCount is expected to match the pager's page
    // count.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // For example, with three pages and currentPage 1, the middle dot is primary and the other
        // two are onSurface at 30% alpha.
        repeat(pagerCount) { page ->
            val color = if (page == pagerState.currentPage) MaterialTheme.colors.primary
            else MaterialTheme.colors.onSurface.copy(alpha = 0.3f)
            Box(Modifier.size(8.dp).background(color, CircleShape))
        }
    }
}
