/*
 * Renders the annotations tab from three view-model flows: common state (progress, interaction
 * mode, events), dialog-handler state (folders and picker) and navigator state. The body shows a
 * loading widget or the list or tree appearance, then layers popups and dialogs on top. Folder
 * popups follow the interaction mode in the common state. Events become dialogs that call
 * consumeEvent when closed, while folder-created and navigate events are handled in a
 * LaunchedEffect keyed on the event.
 */
package app.reader.annotations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.annotations.ui.AnnotationsState
import app.dialog.AppConfirmationDialog
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.picker.PickerPopup
import app.settings.ViewMode
import annotations.widget.FolderInfo
import annotations.widget.FolderPopup
import annotations.widget.ListAppearance
import annotations.widget.TreeAppearance
import annotations.widget.AnnotationsExportPopup
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.showToast
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.LoadingWidget
import ui.common.ActionButton

@Composable
fun AnnotationsTab(
    navController: NavController,
    viewModel: AnnotationsViewModel,
    appearance: ViewMode,
) {

    val treeState by viewModel.commonState.collectAsStateLifecycleAware()
    val data by viewModel.dialogHandler.state
        .collectAsStateLifecycleAware()
    val annotationsUiState by viewModel.navigator.state
        .collectAsStateLifecycleAware()
    // With no folders in the dialog state, the tab shows no content, popups or dialogs, and the
    // selection below is not created.
    if (data.folders.isEmpty()) return
    // One remembered value serves both appearances: LIST reads it as the revealed annotation id
    // and TREE as the open group. Either can change it through its callback, and it keeps its
    // value across recompositions.
    var selection by remember { mutableStateOf<String?>(null) }

    when {
        // The loading widget replaces only the content. The popups and dialogs below are still
        // composed while progress is true.
        treeState.progress -> LoadingWidget()

        else -> {
            when (appearance) {
                ViewMode.LIST -> {
                    ListAppearance(
                        navController = navController,
                        viewModel = viewModel,
                        annotationsState = annotationsUiState,
                        revealedAnnotationId = selection,
                    ) {
                        selection = it
                    }
                }

                ViewMode.TREE -> {
                    TreeAppearance(
                        navController = navController,
                        viewModel = viewModel,
                        commonState = treeState,
                        annotationsState = annotationsUiState,
                        foldersState = data,
                        group = selection,
                    ) { selection = it }
                }
            }
        }
    }

    // This is the label for folders whose title is null, used by the picker labels and the info
    // popup.
    val annotationsDefaultFolderName =
        stringResource(R.string.annotations_default_folder_name)

    // This popup is displayed when a user wants to create a new relation between a folder and an annotation
    val folderPickerState = data.folderPickerState
    // The picker gets every folder plus the annotation's current folderNames, keyed by uuid and
    // labelled by title or the default name. Its start button switches to folder creation. On
    // selection, clearAnnotation runs before setAnnotationFolders, which saves against the
    // annotation captured from this composition.
    if (folderPickerState is AnnotationsState.Active) {

        PickerPopup(
            stringResource(R.string.popup_title_annotation_folders_picker),
            folderPickerState.folders,
            folderPickerState.annotation.folderNames,
            { it.uuid },
            { it.title ?: annotationsDefaultFolderName },
            startButton = {
                ActionButton(
                    icon = R.drawable.ic_folder_new,
                    onClick = { viewModel.setMode(FolderAction.Create) },
                )
            },
            onItemsSelected = { selection ->
                viewModel.dialogHandler.clearAnnotation()
                viewModel.dialogHandler.setAnnotationFolders(folderPickerState.annotation, selection)
            },
        )
    }

    // Interaction mode for folder run by the user
    val mode = treeState.interactionMode

    // Display matching popup depending on user interaction with folder
    when (mode) {

        // Idle and Subscribe modes show no popup here.
        FolderAction.Idle, is FolderAction.Subscribe -> Unit

        FolderAction.Create -> {
            // Confirming creation leaves the interaction mode first, so the popup closes, and then
            // adds a folder with the typed title.
            FolderPopup(
                R.string.annotations_folders_create_title,
                onConfirmClick = { title ->
                    viewModel.cancelInteractionMode()
                    viewModel.dialogHandler.addAnnotationFolder(title)
                },
                onCancelClick = { viewModel.cancelInteractionMode() },
            )
        }

        is FolderAction.Edit -> {
            // The edit field starts with the current title, or empty text if the title is null.
            // Confirming sends the captured folder with the new title.
            FolderPopup(
                R.string.annotations_folders_edit_title,
                mode.folder.title ?: "",
                onConfirmClick = { title ->
                    viewModel.cancelInteractionMode()
                    viewModel.dialogHandler.updateFolderTitle(mode.folder, title)
                },
                onCancelClick = { viewModel.cancelInteractionMode() },
            )
        }

        is FolderAction.Info -> {
            FolderInfo(
                mode.folder.title ?: annotationsDefaultFolderName,
                mode.folder.shareName,
                onDismiss = { viewModel.cancelInteractionMode() })
        }

        is FolderAction.Export -> {
            // Empty input shows no error. For input like "abc", where isEmail is false, the error
            // shows and confirm stays disabled. Confirm also stays disabled while progress is
            // true. Each keystroke replaces the mode with a new Export holding the typed text.
            AnnotationsExportPopup(
                onDismiss = { viewModel.cancelInteractionMode() },
                emailInput = mode.text,
                showError = mode.text.isNotEmpty() && !mode.isEmail,
                confirmEnabled = !treeState.progress && mode.isEmail,
                onTextChanged = {
                    viewModel.setMode(FolderAction.Export(it))
                },
                exportCallback = { viewModel.navigator.launchAnnotationsExport() })
        }
    }

    // Handle events of this view model and display
    // appropriate messages if required
    val event = treeState.event
    // Each dialog clears its event through consumeEvent, which removes the dialog on the next
    // recomposition. FolderCreated, Navigate and any other event fall into else and show nothing
    // here.
    when (event) {

        ViewEffect.NotLoggedIn -> {
            AppErrorDialog(
                message = stringResource(R.string.common_reader_not_logged_message),
                onDismiss = { viewModel.consumeEvent() },
            )
        }

        is ViewEffect.Error -> {
            AppErrorDialog(
                message = event.error.readableError(),
                onDismiss = { viewModel.consumeEvent() },
            )
        }

        ViewEffect.ExportSuccess -> {
            AppInfoDialog(
                message = stringResource(R.string.export_annotation_successful),
                onDismiss = { viewModel.consumeEvent() },
            )
        }

        is ViewEffect.DeleteConfirm -> {
            // The delete runs after the event is consumed and uses the folder captured from this
            // event.
            AppConfirmationDialog(
                message = stringResource(R.string.annotations_folders_delete_confirmation),
                confirmButtonTitle = stringResource(R.string.common_confirm),
                onConfirm = {
                    viewModel.consumeEvent()
                    viewModel.dialogHandler.deleteAnnotationFolder(event.folder)
                },
                onCancel = { viewModel.consumeEvent() },
            )
        }

        else -> Unit
    }

    val context = LocalContext.current
    // stringResource can only be read during composition, so the toast text is resolved here
    // rather than inside the effect's coroutine.
    val foldersCreatedToast = stringResource(R.string.annotations_folders_created_toast)
    // Keyed on the event, the effect runs again whenever the event changes. Consuming the event
    // before the toast or navigation keeps the same event from being handled twice.
    LaunchedEffect(event) {
        when {
            event == ViewEffect.FolderCreated -> {
                viewModel.consumeEvent()
                showToast(context, foldersCreatedToast)
            }

            event is ViewEffect.Navigate -> {
                viewModel.consumeEvent()
                // The route for the folder screen is built from the folder's uuid.
                navController.navigate(
                    MainTab.annotationFolder(event.folder.uuid)
                )
            }
        }
    }
}
