/*
 * Shows the publications filed under one user category as a scrolling list of library cards, built
 * from the view model's uiState. Each card keeps its own flag for a delete menu. A long press sets
 * that flag, and choosing delete asks the view model to remove that document from the category. A
 * tap opens the newest typed version in the library details destination. While the state is still
 * null nothing is listed, and once it holds an empty list a centered notice appears instead.
 */
package app.ui.categorypublications

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.ui.main.menu.categories.publications.CategoryPublicationsViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.DeleteDropdown
import ui.common.TopAppBar
import app.library.card.LibraryCard
import de.peltetro.lookup.MainTab

/**
 * The opt-in is required because combinedClickable is marked experimental in the Compose
 * foundation library.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CategoryPublicationsScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: CategoryPublicationsViewModel = hiltViewModel()
) {
    // This is null until the view model publishes its first state, so every read below is either
    // null-safe or guarded by the item count.
    val uiState by model.uiState.collectAsStateLifecycleAware()
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = uiState?.category?.name,
                onNavigationClick = { navController.popBackStack() }
            )
        },
        content = {
            Box {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(spaces(1)),
                ) {
                    // The count falls back to 0 while uiState is null, so the key and item
                    // lambdas, which use !!, only run once a list exists. Keying by displayId
                    // keeps each row's remembered state attached to its publication when the list
                    // changes.
                    items(
                        count = uiState?.libraryItems?.size ?: 0,
                        key = { index -> uiState!!.libraryItems[index].displayId }
                    ) { index ->
                        val item = uiState!!.libraryItems[index]
                        Box {
                            // The flag is remembered per item key, starts false and is reset only
                            // by the dropdown's dismiss callback.
                            var showDeleteDialog by remember { mutableStateOf(false) }
                            val haptic = LocalHapticFeedback.current
                            // A tap does nothing when the item has no newest typed version. The
                            // cover spinner shows only while covers are loading and the item has
                            // no editions: coversLoading true with hasEditions true gives false.
                            LibraryCard(
                                modifier = Modifier.combinedClickable(
                                    // Long press opens the delete menu for this publication
                                    onLongClick = {
                                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        showDeleteDialog = true
                                    },
                                    onClick = {
                                        item.newestTypedVersion?.let { document ->
                                            navController.navigate(
                                                MainTab.libraryDetails(
                                                    librId = document.documentId,
                                                    versionPunkt = document.id
                                                )
                                            ) {
                                                // This pops the back stack down to the "library"
                                                // destination but keeps it, so going back from
                                                // details lands on the library and not on this
                                                // screen.
                                                popUpTo("library") {
                                                    inclusive = false
                                                }
                                            }
                                        }
                                    }
                                ),
                                libraryItem = item,
                                isCoverLoading = uiState?.coversLoading == true && !item.hasEditions,
                                // the card's own handlers off: taps and long presses reach the ones above
                                enabled = false,
                            )
                            // The positional arguments are the visibility flag, a menu offset of
                            // 40 dp to the right, the title text and then null. Delete passes
                            // item.document.id, a different field from the displayId used as the
                            // list key.
                            DeleteDropdown(
                                showDeleteDialog,
                                DpOffset(40.dp, 0.dp),
                                stringResource(
                                    id = R.string.user_categories_delete_publication_title
                                ),
                                null,
                                onDismiss = { showDeleteDialog = false },
                                onDeleteClick = {
                                    model.deleteDocumentFromCategory(item.document.id)
                                }
                            )
                        }
                    }
                }
            }
            if (uiState?.libraryItems?.isEmpty() == true) {
                // This appears only when the state exists and its list is empty; a null state
                // shows neither this text nor any cards.
                Text(
                    text = stringResource(id = R.string.user_categories_publications_empty),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = spaces(5)),
                    fontSize = fontDimensionResource(R.dimen.text_label_normal),
                    textAlign = TextAlign.Center
                )
            }
        }
    )
}
