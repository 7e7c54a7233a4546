/*
 * Renders the user's categories from the view model's UI state and lets the user create, rename,
 * delete and open categories, and mark which of them belong to the document being edited. The
 * state flow is collected in a lifecycle-aware way. Each user action goes to the view model or the
 * nav controller. The create route is chosen by whether the current destination sits under the
 * menu or the library graph.
 */
package lookup2

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.annotation.Category2
import app.dialog.AppErrorDialog
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.main.menu.categories.CategoriesViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.ActionButton
import widget.categories.CategoryListItem
import widget.categories.EmptyWidget
import account.widget2.HorizontalDivider

@Composable
fun CategoriesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    showBackButton: Boolean = true,
    model: CategoriesViewModel = hiltViewModel()
) {
    // A null state yields an empty Spacer with the same modifier instead of the scaffold.
    model.uiState.collectAsStateLifecycleAware().value?.also { state ->
        ScreenScaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                    title = stringResource(R.string.user_categories_title),
                    actions = if (state.categories.isEmpty()) emptyList()
                    else listOf {
                        ActionButton(
                            painter = painterResource(R.drawable.ic_add),
                            onClick = { navController.navigateToCategoryCreate() }
                        )
                    },
                    onNavigationClick = if (showBackButton) {
                        { navController.popBackStack() }
                    } else null,
                )
            }
        ) {
            if (state.categories.isEmpty()) {
                EmptyWidget { navController.navigateToCategoryCreate() }
            } else {
                // Holds the single category whose delete action is revealed, and each row receives
                // it as categoryToDelete; it is remembered only inside this non-empty branch, so
                // it resets once the list becomes empty.
                val selectedCategory = remember { mutableStateOf<Category2?>(null) }
                LazyColumn {
                    // Rows are keyed by category id, so each row's state follows its category when
                    // the list is reordered or an entry is removed.
                    items(
                        count = state.categories.size,
                        key = { state.categories[it].id },
                    ) {
                        val category = state.categories[it]
                        // Opening a category is only offered when no document is being edited
                        val onClick = {
                            navController.navigate(route = MainTab.menuCategory(category.id))
                        }.takeIf { model.documentId == null }
                        // The edited name is trimmed before editCategory gets it; editing is null
                        // when the state has no document category ids, otherwise it tells whether
                        // this category's id is among them.
                        CategoryListItem(
                            category = category,
                            categoryToDelete = selectedCategory.value,
                            onCategoryRevealed = { selectedCategory.value = category },
                            cancelReveal = {
                                if (selectedCategory.value == category) {
                                    // This clears only if this row is still the revealed one: if A
                                    // is revealed and then B, a late cancel from A leaves B
                                    // selected.
                                    selectedCategory.value = null
                                }
                            },
                            onEditConfirm = { model.editCategory(category, it.trim()) },
                            onDeleteConfirm = { model.deleteCategory(category) },
                            onClick = onClick,
                            editing = state.documentCategoriesIds?.contains(category.id),
                            onEditingChange = { model.saveDocumentCategory(category, it) }
                        )
                        HorizontalDivider()
                    }
                }
            }
            // Any error appears as a dialog over the list or the empty widget, and dismissing it
            // calls clearError.
            state.error?.also { error ->
                AppErrorDialog(
                    message = error.readableError(),
                    onDismiss = model::clearError
                )
            }
        }
    } ?: Spacer(modifier)
}

/**
 * A route containing "menu" leads to menu/categories/create, one containing "library" leads to
 * library/details/categories/create, and any other route leaves navigation unchanged.
 */
private fun NavController.navigateToCategoryCreate() {
    if (currentDestination?.route?.contains("menu") == true) {
        navigate("menu/categories/create")
    }
    // This check reads the destination after any navigate above, and menu/categories/create does
    // not contain "library", so one call navigates at most once.
    if (currentDestination?.route?.contains("library") == true) {
        navigate("library/details/categories/create")
    }
}
