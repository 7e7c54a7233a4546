/*
 * Shows the attachments of one annotation (notes, images, audio, web links and PDFs) from the
 * flows of AttachmentsViewModel, and passes each user action back to that model. AttachmentsScreen
 * wraps the content in an image-viewer sheet layout. A tapped image is turned into its file URI,
 * and its position in the URI list chooses the image the sheet opens on. MainContent waits for the
 * view state and all five attachment lists before drawing the sections. Flags in the view state
 * decide whether the folder picker, the folder-creation popup and the error dialog are shown, and
 * those popups call the model's hide methods when they close.
 */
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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import app.annotation.Annotation2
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
import app.picker.TextInputPopup
import reader.util.readableAssignedFolders

/**
 * Entry composable for the screen: MainContent is placed inside the image-viewer layout, and the
 * state for that viewer (sheet, URI list, selected index) lives here.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AttachmentsScreen(
    modifier: Modifier = Modifier,
    model: AttachmentsViewModel = hiltViewModel(),
    navController: NavController
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // State of the image-viewer sheet; with skipHalfExpanded set, show() opens it fully instead of
    // stopping half way.
    val modalSheetState =
        androidx.compose.material.rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )

    // Starts as an empty list, so the viewer has a valid list before the first emission arrives.
    val images by model.getImages().collectAsStateLifecycleAware(emptyList())
    // Images whose getFileUri returns null are dropped, so a position in uris can differ from the
    // same image's position in images.
    val uris = images.mapNotNull { getFileUri(it, context) }

    // Stays null until the first image is tapped, then holds the index into uris that the viewer
    // opens on.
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
                    selectedIndex = uris.indexOf(getFileUri(it, context))
                    coroutineScope.launch {
                        // show() suspends while the sheet animates, so it runs in the scope
                        // remembered for this composition.
                        modalSheetState.show()
                    }
                })
        })
}

@Composable
private fun HorizontalDivider() {
    // Drawn between the sections in onSurface colour at half opacity.
    Divider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f))
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: AttachmentsViewModel = hiltViewModel(),
    navController: NavController,
    onImageSelected: (Annotation2.ImageAnnotation) -> Unit
) {
    val context = LocalContext.current
    // Each list starts as null rather than empty, so a list that is still loading can be told
    // apart from one that loaded with no items.
    val viewState by model.getViewStateFlow().collectAsStateLifecycleAware()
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
                        // The folder button is only offered for an annotation in a folder of the
                        // reader's own (the sections' add buttons likewise). The selected flag
                        // repeats the same check, so it is always true while the button is
                        // visible.
                        if (viewState?.annotation?.isEditable == true) {
                            ActionButton(
                                icon = R.drawable.ic_folder,
                                selected = viewState?.annotation?.isEditable ?: false,
                                onClick = { model.showFolderPicker() }
                            )
                        }
                    },
                    {
                        // Unlike the folder button, sharing is offered whatever the annotation's
                        // isEditable value is.
                        ActionButton(
                            icon = R.drawable.ic_share,
                            onClick = { model.shareAnnotation() }
                        )
                    }
                ),
                onNavigationClick = {
                    navController.popBackStack()
                }
            )
        },
    ) {
        // Nothing is drawn in the body until the view state has a value; folder is that state
        // under a non-null name.
        val folder = viewState ?: return@ScreenScaffold
        // The sections are only shown once every attachment list has been loaded
        if (notes != null && images != null && audios != null && weblinks != null && pdfs != null) {
            // Notes and weblinks share this one value through annotation and onRevealed, so
            // revealing an item in one section replaces any item revealed in the other.
            var selectedAttachment by remember { mutableStateOf<Annotation2?>(null) }
            // A second sheet, separate from the image viewer, used to pick an image to add; the
            // chosen image reaches the model through onAddImage.
            val sheetState = androidx.compose.material.rememberModalBottomSheetState(
                initialValue = ModalBottomSheetValue.Hidden,
                skipHalfExpanded = true
            )
            val coroutineScope = rememberCoroutineScope()
            AddImageModalBottomSheet(
                sheetState = sheetState,
                coroutineScope = coroutineScope,
                onAddImage = model::addImage
            ) {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    AnnotationInfo(
                        folders = folder.annotation.readableAssignedFolders,
                        annotation = folder.annotation
                    )
                    HorizontalDivider()
                    NotesSection(
                        items = notes ?: emptyList(),
                        enabled = folder.annotation.isEditable,
                        onAddNote = model::addNote,
                        onEditNote = model::editNote,
                        onDeleteClick = model::deleteAttachment,
                        annotation = selectedAttachment,
                        onRevealed = { selectedAttachment = it }
                    )
                    HorizontalDivider()
                    // Example of the index lookup: with images a, b and c, where b has no file
                    // URI, uris holds the URIs of a and c, so tapping c selects index 1.
                    ImagesSection(
                        items = images ?: emptyList(),
                        editable = folder.annotation.isEditable,
                        onAddClick = {
                            coroutineScope.launch {
                                // The add button only opens the add-image sheet; the model is
                                // called once an image is chosen there.
                                sheetState.show()
                            }
                        },
                        onItemClick = onImageSelected,
                        onDeleteClick = model::deleteAttachment
                    )
                    HorizontalDivider()
                    AudioSection(
                        items = audios ?: emptyList(),
                        editable = folder.annotation.isEditable,
                        onAddClick = model::addAudio,
                        onDeleteClick = model::deleteAttachment
                    )
                    HorizontalDivider()
                    WeblinksSection(
                        items = weblinks ?: emptyList(),
                        editable = folder.annotation.isEditable,
                        onAddLink = model::addWeblink,
                        onWeblinkClick = { openUriInBrowser(context, it.uri) },
                        onEditLink = model::editWeblink,
                        onDeleteClick = model::deleteAttachment,
                        annotation = selectedAttachment,
                        onRevealed = { selectedAttachment = it }
                    )
                    HorizontalDivider()
                    PdfSection(
                        items = pdfs ?: emptyList(),
                        enabled = folder.annotation.isEditable,
                        onAddPdf = model::addPDF,
                        onItemClick = {
                            val uri = getFileUri(it, context)
                            if (uri != null) {
                                navController.navigate(MainTab.pdfPage(it.title, uri))
                            }
                        },
                        onDeleteClick = model::deleteAttachment
                    )
                    Spacer(modifier = Modifier.height(40.dp))

                    // The picker is shown while the view-state flag is set. On confirmation the
                    // picker is hidden first, then the chosen folder uuids are applied to the
                    // annotation. Its start button opens the folder-creation popup.
                    if (folder.displayAnnotationFolderPicker) {
                        PickerPopup(
                            title = stringResource(R.string.popup_title_annotation_folders_picker),
                            items = folder.pickerFolders,
                            initialSelection = folder.annotation.folderNames,
                            getKey = { it.uuid },
                            getTitle = { it.title ?: stringResource(R.string.annotations_default_folder_name) },
                            startButton = {
                                ActionButton(
                                    icon = R.drawable.ic_folder_new,
                                    onClick = { model.showCreateFolderDialog() }
                                )
                            },
                            onItemsSelected = { foldersIds ->
                                model.hideFolderPicker()
                                model.setupAnnotationFolders(folder.annotation, foldersIds)
                            }
                        )
                    }
                    if (folder.displayFolderCreationDialog) {
                        // The start button hides the popup and then creates a folder with the
                        // entered title; the end button only hides the popup.
                        TextInputPopup(
                            titleRes = R.string.annotations_folders_create_title,
                            onStartButtonClick = { title ->
                                model.hideCreateFolderDialog()
                                model.addAnnotationFolder(title)
                            },
                            onEndButtonClick = { model.hideCreateFolderDialog() }
                        )
                    }
                    val error = folder.interactionError
                    if (error != null) {
                        // Shown whenever the view state holds an interaction error; dismissing it
                        // calls clearPendingFile, and no other clearing of the error happens in
                        // this composable.
                        AppErrorDialog(
                            error.readableError(),
                            onDismiss = { model.clearPendingFile() }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Opens a web link, first adding a scheme if the link has none.
 */
private fun openUriInBrowser(context: Context, uri: Uri) {
    // If the URI does not contain a scheme, we just add "https://" as a scheme
    // to the string representation
    val uriString = if (uri.scheme == null) {
        Uri.parse("https://$uri").toString()
    } else {
        // A URI that already has a scheme, such as http or mailto, is passed through unchanged.
        uri.toString()
    }

    openUrl(context, uriString)
}
