/*
 * Shows the library's categories as two collapsible sections of checkboxes, one for publisher
 * categories and one for personal categories. The ViewModel's UI state supplies the category lists
 * and the selected IDs. Each checkbox change builds a complete new selection and passes it back to
 * the model. The app-bar action clears the whole selection and then leaves the screen.
 */
package de.peltetro.lookup.ui.main.library.filter.categories

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.annotation.Category2
import ui.common.ScreenScaffold
import ui.common.ActionTextButton
import ui.common.checkBoxSubItem
import ui.common.sectionHeaderCollapsingItem
import ui.common.TopAppBar
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun LibraryCategoriesFilterScreen(
    modifier: Modifier = Modifier,
    model: LibraryCategoriesFilterViewModel = hiltViewModel(),
    navController: NavController
) {
    val state = model.uiState.collectAsStateLifecycleAware()
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                onNavigationClick = {
                    navController.navigateUp()
                },
                title = stringResource(R.string.library_categories_filter_title),
                actions = listOf {
                    // The selection is cleared before navigateUp, so the model has already
                    // received the clear when the screen closes.
                    ActionTextButton(
                        text = stringResource(R.string.library_categories_filter_clear_all),
                        onClick = {
                            model.clearSelection()
                            navController.navigateUp()
                        },
                    )
                }
            )
        },
        content = {
            var publisherExpanded = remember { mutableStateOf(false) }
            var personalExpanded = remember { mutableStateOf(false) }

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Both expansion flags are remembered inside the content lambda and start
                // collapsed. While there is no state yet, the column emits no items at all.
                if (state.value == null) return@LazyColumn
                // A section and its header appear only when the list has entries. Each header has
                // its own fixed key, so the two headers never share a lazy-list key.
                if (state.value?.publisherCategories?.isNotEmpty() == true) {
                    sectionHeaderCollapsingItem(
                        key = "header-publisher",
                        titleRes = R.string.library_categories_publisher_categories_header,
                        expandedState = publisherExpanded
                    )
                    // Rows are emitted only while the expanded flag is true. The header receives
                    // the same state object, so it can switch that flag.
                    if (publisherExpanded.value) {
                        state.value?.let {
                            // The callback receives the full new ID list and spreads it into
                            // selectCategories as a vararg of longs.
                            buildCategoriesList(
                                it.publisherCategories,
                                it.selectedCategoriesIds,
                                { list -> model.selectCategories(*list.toLongArray()) }
                            )
                        }
                    }
                }

                // Both sections pass the same selectedCategoriesIds. A change in this section
                // therefore also carries along every selection made in the publisher section.
                if (state.value?.personalCategories?.isNotEmpty() == true) {
                    sectionHeaderCollapsingItem(
                        key = "header-personal",
                        titleRes = R.string.library_categories_perosnal_categories_header,
                        expandedState = personalExpanded
                    )
                    if (personalExpanded.value) {
                        state.value?.let {
                            buildCategoriesList(
                                it.personalCategories,
                                it.selectedCategoriesIds,
                                { list -> model.selectCategories(*list.toLongArray()) }
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * Adds one checkbox row per category, keyed by the category ID as a string.
 */
private fun LazyListScope.buildCategoriesList(
    categories: List<Category2>,
    selected: List<Long>,
    onSelectionChange: (List<Long>) -> Unit
) = categories.forEach {
    checkBoxSubItem(
        key = it.id.toString(),
        titleResolver = { it.name },
        selected = selected.contains(it.id)
    ) { checked ->
        val newSelection: List<Long>
        // For example, with selected = [3, 7], checking 5 gives [3, 7, 5], and unchecking 7 gives
        // [3]. minus removes only the first matching entry.
        if (checked) {
            newSelection = selected.plus(it.id)
        } else {
            newSelection = selected.minus(it.id)
        }
        // The whole list is reported on every change, not just the single ID that changed.
        onSelectionChange(newSelection)
    }
}
