/*
 * Renders a full-screen filter editor for annotations, fed by the view model's state flow. Three
 * collapsible sections list folders, attachment types and annotation types. Each row's checked
 * status comes from the matching checked list in the state, and tapping a row calls the matching
 * toggle method on the view model. The close button only pops the back stack, while the reset
 * action first calls resetFilters and then pops. Nothing below the top bar is drawn until the flow
 * yields a non-null state.
 */
package annotationfilter

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.settings.AnnotationAttachmentTypeFilter
import app.settings.AnnotationTypeFilter
import de.peltetro.lookup.ui.reader.content.tabs.annotations.filter.AnnotationFiltersViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.silkcodeapps.kohlhammer.feuerwehr.R
import reader.util.advancedTitle
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.ActionTextButton
import ui.common.annotationColorTitleRes
import ui.common.attachmentFilterTitleRes
import ui.common.TopAppBar
import ui.filters.filterSection

@Composable
fun AnnotationFiltersScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: AnnotationFiltersViewModel = hiltViewModel(),
) {
    // Read as a State so the body recomposes whenever the view model emits; the value may be null
    // before the first state arrives.
    val appState = model.stateFlow.collectAsStateLifecycleAware()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.annotations_filters_title),
                startButtons = listOf {
                    ActionButton(icon = R.drawable.ic_cross, onClick = { navController.popBackStack() })
                },
                actions = listOf {
                    // Calls resetFilters and then closes the screen, so a reset never leaves the
                    // user on the filter list.
                    ActionTextButton(text = stringResource(R.string.annotations_filters_reset_all), onClick = {
                        model.resetFilters()
                        navController.popBackStack()
                    })
                }
            )
        },
    ) {
        val state = appState.value
        if (state != null) {
            // Expansion flags are remembered inside the null check, so all three sections start
            // collapsed and collapse again if the state turns null and comes back.
            val expandFolderFilters = remember { mutableStateOf(false) }
            val expandAttachmentTypeFilters = remember { mutableStateOf(false) }
            val expandAnnotationTypeFilters = remember { mutableStateOf(false) }
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Folder rows come from state.folders and are keyed by uuid, so two folders with
                // the same title stay distinct rows.
                filterSection(
                    stickyPrefix = "header-folders",
                    titleRes = R.string.annotations_filters_folders,
                    expanded = expandFolderFilters,
                    items = state.folders,
                    checked = state.checkedFolders,
                    itemKey = { it.uuid },
                    itemTitle = { it.advancedTitle(1f) },
                    onToggle = model::toggleFolderFilter,
                )

                filterSection(
                    stickyPrefix = "header-attachment-types",
                    titleRes = R.string.annotations_filters_attachments,
                    expanded = expandAttachmentTypeFilters,
                    items = AnnotationAttachmentTypeFilter.values().toList(),
                    checked = state.checkedAttachmentTypes,
                    itemKey = { it.name },
                    itemTitle = { stringResource(id = it.attachmentFilterTitleRes()) },
                    onToggle = model::toggleAttachmentTypeFilter,
                )

                filterSection(
                    stickyPrefix = "header-annotation-types",
                    titleRes = R.string.annotations_filters_type,
                    expanded = expandAnnotationTypeFilters,
                    items = AnnotationTypeFilter.values().toList(),
                    checked = state.checkedAnnotationTypes,
                    itemKey = { it.name },
                    itemTitle = { stringResource(id = it.annotationColorTitleRes()) },
                    onToggle = model::toggleAnnotationTypeFilter,
                )
            }
        }
    }
}
