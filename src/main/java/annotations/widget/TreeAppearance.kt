/*
 * Renders a lazy list in which each filtered folder is a row that can be expanded to show its
 * annotations beneath it. Annotations are grouped under each folder by matching the folder's uuid
 * against their folder names. The expanded set and the folder whose menu is open are remembered
 * state, so changing either recomposes the list. Menu actions close the menu before handing the
 * folder to the view model's dialog handler.
 */
package annotations.widget

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.navigation.NavController
import app.annotation.AnnotationFolder
import app.annotation.PlacedAnnotation
import app.annotations.ui.AnnotationsState2
import app.annotations.ui.FoldersState
import app.reader.annotations.AnnotationsViewModel
import app.reader.annotations.CommonState
import app.ui.modifier.treeIndent
import app.ui.modifier.treeItem
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Handles the hierarchical structure (TREE) appearance of the annotations list.
 * In this mode, folders and their contained annotations are displayed in a tree-like structure.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TreeAppearance(
    navController: NavController,
    viewModel: AnnotationsViewModel,
    commonState: CommonState,
    annotationsState: AnnotationsState2,
    foldersState: FoldersState,
    group: String? = null,
    onRevealedAnnotationChanged: (String?) -> Unit
) {
    // Folders whose annotations are currently shown below them
    val selectedFolders = remember { mutableStateOf(emptyList<AnnotationFolder>()) }
    // The folder whose menu is open (opened by a long press on its row)
    var menuFolder by remember { mutableStateOf<AnnotationFolder?>(null) }

    // Not remembered, so the grouping is rebuilt on every recomposition and always reflects the
    // current filtered annotations.
    val annotationsByFolder = mutableMapOf<AnnotationFolder, List<PlacedAnnotation>>()

    // Groups from all folders, while the rows below come from the filtered folders. A row whose
    // folder has no entry here shows a count of 0 and no annotations.
    foldersState.folders.forEach { folder ->
        val folderAnnotations = annotationsState.filteredItems?.filter {
            // An annotation listed under several folder uuids goes into each of those groups. When
            // filteredItems is null, every folder gets an empty list.
            it.folderNames.contains(folder.uuid)
        } ?: emptyList()
        annotationsByFolder[folder] = folderAnnotations
    }

    val columnModifier = Modifier.fillMaxWidth()

    androidx.compose.foundation.lazy.LazyColumn(
        modifier = columnModifier
    ) {
        // A null folder list leaves the LazyColumn empty.
        val foldersList = annotationsState.filteredFolders
        foldersList?.forEach { folder ->
            val isSelected = selectedFolders.getSelectedFolders().any { it.uuid == folder.uuid }
            // The folder uuid is the stable key that animateItemPlacement needs to animate a row
            // when expanding or collapsing moves it.
            item(key = folder.uuid, contentType = "folder") {
                Column(modifier = Modifier.animateItemPlacement()) {
                    // The checked flag expands the folder. On true the folder is appended; on
                    // false every entry with its uuid is removed. Only one menu is open at a time,
                    // because the row compares its uuid with menuFolder.
                    FolderListItem(
                        folder = folder,
                        isFavorite = foldersState.isDefaultFolder(folder),
                        count = annotationsByFolder[folder]?.size ?: 0,
                        isChecked = isSelected,
                        onClick = {
                            val newSelection = selectedFolders.getSelectedFolders().toMutableList()
                            if (it) newSelection.add(folder) else newSelection.removeAll { f -> f.uuid == folder.uuid }
                            selectedFolders.setSelectedFolders(newSelection)
                        },
                        onLongClick = { menuFolder = folder },
                        onFavoriteClick = { viewModel.dialogHandler.setDefaultAnnotationFolder(folder) },
                        isMenuExpanded = menuFolder?.uuid == folder.uuid,
                        onDismissMenu = { menuFolder = null },
                        onMenuInfoClick = { menuFolder = null; viewModel.dialogHandler.showFolder(folder) },
                        onMenuEditClick = { menuFolder = null; viewModel.dialogHandler.editFolder(folder) },
                        onMenuShareClick = { menuFolder = null; viewModel.dialogHandler.requestFolderShare(folder) },
                        onMenuStopSharingClick = { menuFolder = null; viewModel.dialogHandler.stopFolderSharing(folder) },
                        onMenuDeleteClick = { menuFolder = null; viewModel.dialogHandler.requestFolderDeletion(folder) },
                        onMenuUnsubscribeClick = { menuFolder = null; viewModel.dialogHandler.unsubscribeFromAnnotationFolder(folder) },
                    )
                    // The divider uses the onSurface color at half opacity.
                    Divider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f))
                }
            }

            // An expanded folder is followed by its annotations
            if (isSelected) {
                // The same lookup as the count, so the number shown on the row matches the number
                // of annotation rows listed.
                val annotations = annotationsByFolder[folder] ?: emptyList()
                // The key joins the folder and annotation uuids. An annotation shown under two
                // expanded folders still gets two distinct keys, since LazyColumn rejects
                // duplicate keys.
                items(
                    count = annotations.size,
                    key = { index -> "${folder.uuid}, ${annotations[index].uuid}" },
                    contentType = { "annotation" }
                ) { index ->
                    val annotation = annotations[index]
                    Column(modifier = Modifier.animateItemPlacement()) {
                        // The revealed id matches the item key, so revealing is tracked per folder
                        // and annotation pair. If "group" equals "f1, a1", only that annotation's
                        // row under folder f1 counts as revealed, not its copy under another
                        // folder.
                        AnnotationListItem(
                            modifier = Modifier.treeIndent(width = 2f).treeItem(),
                            navController = navController,
                            viewModel = viewModel,
                            annotation = annotation,
                            annotationRevealedId = "${folder.uuid}, ${annotation.uuid}",
                            currentRevealedId = group,
                            onRevealedAnnotationChanged = onRevealedAnnotationChanged
                        )
                        // Adds a space_x1 gap after each annotation row.
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_x1)))
                    }
                }
            }
        }
    }
}

/**
 * Extension function to get selected folders from the state.
 */
private fun MutableState<List<AnnotationFolder>>.getSelectedFolders(): List<AnnotationFolder> {
    // Reading value during composition subscribes the caller, so a later setSelectedFolders
    // recomposes the list.
    return this.value
}

/**
 * Extension function to set selected folders in the state.
 */
private fun MutableState<List<AnnotationFolder>>.setSelectedFolders(folders: List<AnnotationFolder>) {
    // Replaces the whole list rather than changing it in place, which is what lets the state see
    // the change and trigger recomposition.
    this.value = folders
}
