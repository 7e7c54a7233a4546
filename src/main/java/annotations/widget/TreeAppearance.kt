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
    onRevealedAnnotationChanged: (String) -> Unit
) {
    // Folders whose annotations are currently shown below them
    val selectedFolders = remember { mutableStateOf(emptyList<AnnotationFolder>()) }

    // This map is rebuilt on every recomposition and is not remembered, so counts always match the
    // current annotations.
    val annotationsByFolder = mutableMapOf<AnnotationFolder, List<PlacedAnnotation>>()

    foldersState.folders.forEach { folder ->
        val folderAnnotations = annotationsState.annotations?.filter {
            // An annotation that names several folders is listed under each of them. Matching is
            // by folder name, not by identity.
            it.folderNames.contains(folder.name)
        } ?: emptyList()
        annotationsByFolder[folder] = folderAnnotations
    }

    val columnModifier = Modifier.fillMaxWidth()

    androidx.compose.foundation.lazy.LazyColumn(
        modifier = columnModifier
    ) {
        val foldersList = annotationsState.filteredFolders
        // Rows follow filteredFolders, but counts come from annotationsByFolder, which is built
        // from foldersState.folders. A filtered folder that is absent there shows a count of 0.
        foldersList?.forEach { folder ->
            val isSelected = selectedFolders.getSelectedFolders().contains(folder)
            // The folder name is the item key, so folder names must be unique within
            // filteredFolders.
            item(key = folder.name, contentType = "folder") {
                Column(modifier = Modifier.animateItemPlacement()) {
                    FolderListItem(
                        folder = folder,
                        isDefault = foldersState.isDefault(folder),
                        count = annotationsByFolder[folder]?.size ?: 0,
                        checked = selectedFolders.getSelectedFolders().contains(folder),
                        onCheckedChange = {
                            val newSelection = selectedFolders.getSelectedFolders().toMutableList()
                            if (it) newSelection.add(folder) else newSelection.remove(folder)
                            selectedFolders.setSelectedFolders(newSelection)
                        },
                        onSelect = { viewModel.dialogHandler.select(folder) },
                        onRemove = { viewModel.dialogHandler.delete(folder) },
                        selected = commonState.selection.isSelected(folder),
                        onCancel = { viewModel.cancelInteractionMode() },
                        onDelete = { viewModel.dialogHandler.remove(folder) },
                        onHighlight = { viewModel.dialogHandler.highlight(folder) },
                        onEdit = { viewModel.dialogHandler.edit(folder) },
                        onShare = { viewModel.dialogHandler.share(folder) },
                        onCopy = { viewModel.dialogHandler.copy(folder) },
                        onMoveToFolder = { viewModel.dialogHandler.moveToFolder(folder) },
                    )
                    // The divider sits in the same Column as the folder row, so it moves with that
                    // row during placement animation.
                    Divider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f))
                }
            }

            // An expanded folder is followed by its annotations
            if (isSelected) {
                // Missing map entries fall back to an empty list, so an expanded folder with no
                // annotations adds no rows.
                val annotations = annotationsByFolder[folder] ?: emptyList()
                items(
                    count = annotations.size,
                    key = { index -> "${folder.name}, ${annotations[index].title}" },
                    contentType = { "annotation" }
                ) { index ->
                    val annotation = annotations[index]
                    // Annotation rows animate separately, so expanding or collapsing a folder
                    // slides the rows below it instead of jumping.
                    Column(modifier = Modifier.animateItemPlacement()) {
                        AnnotationListItem(
                            modifier = Modifier.treeIndent(width = 2f).treeItem(),
                            navController = navController,
                            viewModel = viewModel,
                            annotation = annotation,
                            label = "${folder.name}, ${annotation.title}",
                            group = group,
                            onRevealed = onRevealedAnnotationChanged
                        )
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
    return this.value
}

/**
 * Extension function to set selected folders in the state.
 */
private fun MutableState<List<AnnotationFolder>>.setSelectedFolders(folders: List<AnnotationFolder>) {
    // A new list is assigned rather than mutated in place, because changing a list held by
    // MutableState would not trigger recomposition.
    this.value = folders
}
