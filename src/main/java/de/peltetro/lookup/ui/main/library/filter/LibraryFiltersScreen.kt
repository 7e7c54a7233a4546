/*
 * Shows a screen where the user picks one library filter and one sort order, backed by the view
 * model's preference state. The composable collects that state in a lifecycle-aware way. It then
 * builds a lazy list of two collapsible sections, each with a header naming the current choice
 * and, when expanded, one radio item per enum entry. Clicks go to the view model through setFilter
 * or setSort, and the top bar's reset action calls resetFilters before leaving.
 */
package de.peltetro.lookup.ui.main.library.filter

import android.content.res.Resources
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import ui.common.ScreenScaffold
import ui.common.ActionTextButton
import ui.common.libraryFilterTitleRes
import ui.common.librarySortTitleRes
import ui.common.radioBoxSubItem
import ui.common.sectionHeaderCollapsingItem
import ui.common.TopAppBar
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.navigation.NavController
import app.settings.LibrarySort
import app.settings.ListFilter

/**
 * navController has no default, so callers must supply it; it serves both the back arrow and the
 * reset action.
 */
@Composable
fun LibraryFiltersScreen(
    modifier: Modifier = Modifier, model: LibraryFiltersViewModel = hiltViewModel(), navController: NavController
) {

    // get resources
    val resources: Resources = LocalContext.current.resources

    // read preferences
    val state: State<LibraryFiltersViewModel.FilterPreferencesState?> =
        model.state.collectAsStateLifecycleAware()

    ScreenScaffold(topBar = {
        TopAppBar(
            title = stringResource(R.string.library_filter_title),
            actions = listOf {
                // Reset is issued before navigating up, so the screen closes without showing the
                // restored defaults.
                ActionTextButton(
                    text = stringResource(R.string.library_filter_reset_all), onClick = {
                        model.resetFilters()
                        navController.navigateUp()
                    })
            },
            onNavigationClick = { navController.navigateUp() })
    }, modifier = modifier) {

        // expanded states of sections
        val filterExpanded = remember { mutableStateOf(false) }
        // Both flags start collapsed and are held with remember, so they are lost when the screen
        // leaves composition or the activity is recreated.
        val sortExpanded = remember { mutableStateOf(false) }
        // not used by any section
        val extraSectionExpanded = remember { mutableStateOf(false) }

        LazyColumn(Modifier.fillMaxWidth()) {

            // State is null until the first emission, so the list stays empty; every state.value!!
            // below relies on this check.
            if (state.value != null) {

                // filter section
                sectionHeaderCollapsingItem(
                    key = "header-filter",
                    titleRes = R.string.library_filter_section_filteration_title,
                    selectionLabel = resources.getString(
                        state.value!!.filterPrefs.filter.libraryFilterTitleRes()
                    ),
                    expandedState = filterExpanded
                )

                // Option rows exist only while the section is expanded; the header toggles
                // filterExpanded through the state it is given.
                if (filterExpanded.value) {
                    // One row per ListFilter entry in declaration order; only the entry equal to
                    // the stored filter is marked selected.
                    ListFilter.entries.toTypedArray().forEach { filter ->
                        radioBoxSubItem(
                            key = filter.name,
                            titleRes = filter.libraryFilterTitleRes(),
                            selected = state.value!!.filterPrefs.filter == filter,
                            onClick = { model.setFilter(filter) })
                    }
                }

                // sort section
                sectionHeaderCollapsingItem(
                    key = "header-sort",
                    titleRes = R.string.library_filter_section_sorting_title,
                    selectionLabel = resources.getString(
                        state.value!!.filterPrefs.sort.librarySortTitleRes()
                    ),
                    expandedState = sortExpanded
                )

                if (sortExpanded.value) {
                    // Same pattern for LibrarySort, with setSort as the click handler.
                    LibrarySort.entries.toTypedArray().forEach { sort ->
                        radioBoxSubItem(
                            key = sort.name,
                            titleRes = sort.librarySortTitleRes(),
                            selected = state.value!!.filterPrefs.sort == sort,
                            onClick = { model.setSort(sort) })
                    }
                }
            }
        }
    }
}
