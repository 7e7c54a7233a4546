package annotations.attachments.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.domain.model.AnnotationAttachment
import de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments.AttachmentsViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.getFileUri
import de.peltetro.lookup.ui.util.openUrl
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.launch
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.TopAppBar
import app.annotations.weblinks.AnnotationInfo
import app.annotations.weblinks.WeblinksSection
import app.annotations.weblinks.ImagesModalSheetLayout
import app.annotations.weblinks.ImagesSection
import app.annotations.weblinks.PdfSection
import app.annotations.weblinks.AudioSection
import app.annotations.weblinks.NotesSection
import app.reader.widget.AddImageModalBottomSheet
import app.picker.PickerPopup
import app.dialog.AppErrorDialog
import annotations.widget.TextInputDialog
import reader.util.annotationTitle

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AttachmentsScreen(
    modifier: Modifier = Modifier,
    model: AttachmentsViewModel = viewModel(),
    navController: NavController
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // skipHalfExpanded makes show() open the image viewer straight to full height.
    val modalSheetState =
        androidx.compose.material.rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )

    val images by model.getImages().collectAsStateLifecycleAware(emptyList())
    // Images whose file URI resolves to null are dropped here, so positions in uris can differ
    // from positions in images.
    val uris = images.mapNotNull { it.getFileUri(context) }

    var selectedIndex by remember { mutableStateOf<Int?>(null) }

    ImagesModalSheetLayout(
        images = uris,
        selectedIndex = selectedIndex,
        sheetState = modalSheetState,
        content = {
            MainContent(
                modifier = modifier,
                model = model,
                navController = navController,
                onImageSelected = {
                    selectedIndex = images.indexOf(it)
                    coroutineScope.launch {
                        modalSheetState.show()
                    }
                })
        })
}

@Composable
private fun HorizontalDivider() {
    // The divider uses onSurface at half opacity so it stays visible in both light and dark
    // themes.
    Divider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f))
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: AttachmentsViewModel = viewModel(),
    navController: NavController,
    onImageSelected: (AnnotationAttachment.Image) -> Unit
) {
    val context = LocalContext.current
    val viewState by model.getViewState().collectAsStateLifecycleAware()
    // Each list starts as null instead of empty, so "not loaded yet" can be told apart from
    // "loaded but empty".
    val notes by model.getNotes().collectAsStateLifecycleAware(null)
    val images by model.getImages().collectAsStateLifecycleAware(null)
    val audios by model.getAudios().collectAsStateLifecycleAware(null)
    val weblinks by model.getWeblinks().collectAsStateLifecycleAware(null)
    val pdfs by model.getPdfs().collectAsStateLifecycleAware(null)
    ScreenScaffold(
        modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.annotations_attachments_title),
                actions = listOf<@Composable () -> Unit>(
                    {
                        // The folder button is only offered for shared folders. The selected flag
                        // repeats the same check, so it is always true while the button is
                        // visible.
                        if (viewState?.folder?.shared == true) {
                            ActionButton(
                                icon = R.drawable.ic_folder,
                                selected = viewState?.folder?.shared ?: false,
                                onClick = { model.showFolderPicker() }
                            )
                        }
                    },
                    {
                        ActionButton(
                            icon = R.drawable.ic_share,
                            onClick = { model.share() }
                        )
                    }
                ),
                onBack = {
                    navController.popBackStack()
                }
            )
        },
    ) {
        // Nothing is drawn in the content area until the view state has loaded. The top bar is
        // still shown.
        val folder = viewState ?: return@ScreenScaffold
        // The sections are only shown once every attachment list has been loaded
        if (notes != null && images != null && audios != null && weblinks != null && pdfs != null) {
            // One selection is shared by the notes and weblinks sections, so selecting an item in
            // one section replaces the selection in the other.
            var selectedAttachment by remember { mutableStateOf<AnnotationAttachment?>(null) }
            val sheetState = androidx.compose.material.rememberModalBottomSheetState(
                initialValue = ModalBottomSheetValue.Hidden,
                skipHalfExpanded = true
            )
            val coroutineScope = rememberCoroutineScope()
            // This sheet lets the user pick a new image to add. It is separate from the viewer
            // sheet created in AttachmentsScreen.
            AddImageModalBottomSheet(
                sheetState = sheetState,
                coroutineScope = coroutineScope,
                onImageSelected = model::addImage
            ) {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    AnnotationInfo(
                        title = annotationTitle(folder.folder),
                        folder = folder.folder
                    )
                    HorizontalDivider()
                    NotesSection(
                        notes = notes ?: emptyList(),
                        shared = folder.folder.shared,
                        onAdd = model::addNote,
                        onEdit = model::editNote,
                        onDelete = model::deleteAttachment,
                        selectedAttachment = selectedAttachment,
                        onSelect = { selectedAttachment = it }
                    )
                    HorizontalDivider()
                    ImagesSection(
                        images = images ?: emptyList(),
                        shared = folder.folder.shared,
                        onAdd = {
                            coroutineScope.launch {
                                sheetState.show()
                            }
                        },
                        onClick = onImageSelected,
                        onDelete = model::deleteAttachment
                    )
                    HorizontalDivider()
                    AudioSection(
                        audios = audios ?: emptyList(),
                        shared = folder.folder.shared,
                        onAdd = model::addAudio,
                        onDelete = model::deleteAttachment
                    )
                    HorizontalDivider()
                    WeblinksSection(
                        weblinks = weblinks ?: emptyList(),
                        shared = folder.folder.shared,
                        onAdd = model::addWeblink,
                        onOpen = { openUriInBrowser(context, it.uri) },
                        onEdit = model::editWeblink,
                        onDelete = model::deleteAttachment,
                        selectedAttachment = selectedAttachment,
                        onSelect = { selectedAttachment = it }
                    )
                    HorizontalDivider()
                    PdfSection(
                        pdfs = pdfs ?: emptyList(),
                        shared = folder.folder.shared,
                        onAdd = model::addPDF,
                        onOpen = {
                            val uri = it.getFileUri(context)
                            if (uri != null) {
                                // A PDF whose file URI cannot be resolved is ignored, and no
                                // navigation happens.
                                navController.navigate(MainTab.pdfPage(it.title, uri))
                            }
                        },
                        onDelete = model::deleteAttachment
                    )
                    // The bottom padding leaves room after the last section when the column is
                    // scrolled to the end.
                    Spacer(modifier = Modifier.height(40.dp))

                    // The picker, the create dialog and the error dialog are driven only by flags
                    // in the view state. Each confirm or dismiss handler must clear its own flag,
                    // or the popup is shown again on the next recomposition.
                    if (folder.isFolderPickerVisible) {
                        PickerPopup(
                            title = stringResource(R.string.popup_title_annotation_folders_picker),
                            items = folder.folders,
                            selectedIds = folder.folder.folderIds,
                            itemId = { it.id },
                            itemName = { it.name ?: stringResource(R.string.annotations_default_folder_name) },
                            actions = {
                                ActionButton(
                                    icon = R.drawable.ic_folder_new,
                                    onClick = { model.showCreateFolderDialog() }
                                )
                            },
                            singleChoice = false,
                            onConfirm = { foldersIds ->
                                model.hideFolderPicker()
                                model.updateFolders(folder.folder, foldersIds)
                            }
                        )
                    }
                    if (folder.isCreateFolderDialogVisible) {
                        TextInputDialog(
                            titleRes = R.string.annotations_folders_create_title,
                            onConfirm = { title ->
                                model.hideCreateFolderDialog()
                                model.createFolder(title)
                            },
                            onDismiss = { model.hideCreateFolderDialog() }
                        )
                    }
                    // The value is copied to a local so the smart cast to non-null holds for the
                    // call below.
                    val error = folder.error
                    if (error != null) {
                        AppErrorDialog(
                            readableError(error),
                            onDismiss = { model.dismissError() }
                        )
                    }
                }
            }
        }
    }
}

/**
 * The link is opened through openUrl, after adding a scheme when the stored link has none.
 */
private fun openUriInBrowser(context: Context, uri: Uri) {
    // If the URI does not contain a scheme, we just add "https://" as a scheme
    // to the string representation
    val uriString = if (uri.scheme == null) {
        Uri.parse("https://$uri").toString()
    } else {
        uri.toString()
    }

    openUrl(context, uriString)
}
