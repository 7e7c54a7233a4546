/*
 * Renders one page of a PDF reader in Jetpack Compose and ties it to that page's PdfViewModel and
 * the shared ReaderViewModel. pdfPage pushes the current edit mode, search results and visibility
 * into the page view model on every recomposition. Its LaunchedEffects, keyed on page number, mode
 * and the selected drawing or text, switch modes and save or drop pending edits. It then shows
 * either a loading indicator or the page content, along with the popups and dialogs for adding
 * notes, audio, links, folders and PDFs to an annotation. mainContent stacks the PDF widget, the
 * text selection layer and the layer for the active mode in one Box, routes gestures to the view
 * model and places the selection menu over the selected words.
 */
package app.reader.page

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.motionEventSpy
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import ui.common.ActionButton as AppIconButton
import ui.common.LoadingWidget as LoadingIndicator
import ui.common.RoundedTextLabelWidget as RoundedTextLabel
import app.reader.pdf.DrawingState
import de.peltetro.lookup.MainTab
import annotations.converters.MediaUriParser
import app.annotation.MediaSource
import de.peltetro.lookup.ui.reader.ReaderViewModel
import de.peltetro.lookup.ui.reader.ShowAndResetAction
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.showToast
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import annotations.widget.FolderPopup
import app.annotation.Annotation2 as GaAnnotation
import app.annotation.PlacedAnnotation
import app.picker.PickerPopup
import app.reader.widget.AnnotationCreationAlertForUnauthorizedUser
import app.reader.widget.RecordAudioPopup
import app.reader.widget.TextAttachmentPopup
import app.reader.widget.WeblinkAttachmentPopup
import app.annotation.util.annotatedTextOf as selectedText
import app.annotation.util.selectionCenterX
import app.reader2.EditMode
import app.reader2.SearchResultsState
import app.reader.gesture.DrawingInteractor as DrawingLayer
import app.reader.gesture.GASelectionInteractor as DrawingSelectionLayer
import app.reader.gesture.Eraser
import app.reader.gesture.GATextInteractor as GATextLayer
import app.reader.gesture.MultiSelection
import app.reader.gesture.PDFWidget
import app.reader.gesture.PDFWidgetInteractor as PdfGestureCallbacks
import app.reader.gesture.SettingsTab as SelectionMenuTab
import app.reader.gesture.selectionPopupMenu as SelectionPopupMenu
import widgets.TextSelectionLayer

/**
 * Shared by every page in the process: the pointer spy posts its delayed pressed flag here, and on
 * release all pending posts of this handler are removed at once.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Passes the text together with the copied-confirmation string resource, so callers only supply
 * the text.
 */
private fun copyText(context: Context, text: String) {
    copyToClipboard(
        context,
        text,
        R.string.annotations_menu_copy_copied
    )
}

private fun openUri(context: Context, url: String) {
    val uri = Uri.parse(url)
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        // Retry with a scheme for links stored without one
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://$url")))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}

/**
 * Composes one page. The callbacks report drawing, scrolling and selection changes upward; the
 * page's own state stays in viewModel and readerViewModel.
 */
@Composable
fun pdfPage(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: PdfViewModel,
    readerViewModel: ReaderViewModel,
    gaState: EditMode,
    searchResultsState: SearchResultsState,
    isVisible: Boolean,
    pageNumber: Int,
    isScrolling: Boolean,
    onTap: () -> Unit,
    onScrollable: (Boolean) -> Unit,
    onScrollInProgress: (Boolean) -> Unit,
    onTextSelectionInProgress: (Boolean) -> Unit,
    onScrollToPage: (Int) -> Unit,
    onAddImage: (String?) -> Unit,
    onDrawingIsEmptyStateChanged: (Boolean) -> Unit,
    onDrawingLineAdded: (DrawingState) -> Unit,
    onMediaLibraryUriClicked: (String) -> Unit,
) {
    // These run on every recomposition, so the view model always sees the latest mode, search
    // results and annotation visibility passed in.
    viewModel.interactionMode = gaState
    viewModel.selectionState = searchResultsState
    viewModel.annotationsVisible = isVisible

    // Runs on first composition and on every page change. When the passed pageNumber differs from
    // the view model's pageIndex, it flags a zoom reset; PDFWidget later receives that flag
    // through resetZoom and clears it through onResetZoom.
    LaunchedEffect(pageNumber) {
        if (pageNumber != viewModel.pageIndex) {
            viewModel.hasActiveSelection()
            viewModel.pageHistory.setResetZoom(true)
        }
    }
    // Keyed on pathEmpty as well, so the parent hears of each switch between an empty and a
    // non-empty drawing path, but only while this view model's page is the one numbered
    // pageNumber.
    LaunchedEffect(pageNumber, viewModel.shapeController.getState().pathEmpty) {
        if (pageNumber == viewModel.pageIndex) {
            onDrawingIsEmptyStateChanged(viewModel.shapeController.getState().pathEmpty)
        }
    }
    // A drawing stays selected only in IdleMode, SelectingMode or DrawingSelectionMode; every
    // other mode deselects it.
    LaunchedEffect(gaState) {
        if (gaState != EditMode.IdleMode && gaState != EditMode.SelectingMode && gaState !is EditMode.DrawingSelectionMode) {
            viewModel.noteController.deselect()
        }
        // TextMode without a text annotation on the current page, with the keyboard up, resets the
        // zoom and closes the text editor.
        if (gaState is EditMode.TextMode && gaState.textGA == null &&
            viewModel.pageIndex == pageNumber && viewModel.searchController.getState().showKeyboard
        ) {
            viewModel.pageHistory.setResetZoom(true)
            viewModel.searchController.exitEditMode()
        }
        if (gaState !is EditMode.SelectingMode) {
            viewModel.bookmarkController.clearSelection()
        }
        // Erasures collected by the Eraser layer in PendingMode are applied whenever the mode is
        // anything else, including on first composition.
        if (gaState !is EditMode.PendingMode) {
            viewModel.highlightCache.applyEraser()
        }
    }
    // A drawing selected by a tap on the current page puts the reader into its selection mode,
    // whose tools restyle it; the selection dropped (a tap beside it) leaves that mode again.
    val selectedDrawing = viewModel.noteController.state.selectedGA
    // Keyed on the uid and not on the drawing itself, so restyling the same drawing does not rerun
    // this; only selecting another drawing or deselecting does.
    LaunchedEffect(selectedDrawing?.uid) {
        val mode = readerViewModel.annotationController.mode
        if (pageNumber != viewModel.pageIndex) return@LaunchedEffect
        if (selectedDrawing != null && (mode == EditMode.ActiveMode || mode == EditMode.SelectingMode)) {
            readerViewModel.annotationController.mode = EditMode.DrawingSelectionMode(selectedDrawing)
        } else if (selectedDrawing == null && mode is EditMode.DrawingSelectionMode) {
            // Builds the action from both view models and invokes it at once.
            ShowAndResetAction(viewModel, readerViewModel)()
        }
    }
    // A stored text box selected by a tap likewise puts the reader into text mode with it, whose
    // tools restyle it; leaving text mode stores it.
    val selectedText = viewModel.searchController.getState().text
    // Only enters TextMode, and only from ActiveMode or SelectingMode on the current page; any
    // other mode is left as it is.
    LaunchedEffect(selectedText?.uuid) {
        val mode = readerViewModel.annotationController.mode
        if (pageNumber == viewModel.pageIndex && selectedText != null && (mode == EditMode.ActiveMode || mode == EditMode.SelectingMode)) {
            readerViewModel.annotationController.mode = EditMode.TextMode(selectedText)
        }
    }
    // A new Configuration, for example after rotation, closes the text editor so it does not stay
    // open over a relaid page.
    LaunchedEffect(LocalConfiguration.current) {
        viewModel.searchController.exitEditMode()
    }

    // Loading shows the indicator and Content the page; any other state renders nothing.
    when (val pageState = viewModel.getUiState()) {
        is PageUiState.Loading -> {
            LoadingIndicator(modifier)
        }
        is PageUiState.Content -> {
            // Both lists are collected in a lifecycle-aware way, so they only update while the
            // lifecycle is active, and are handed to mainContent with each new value.
            val annotations by viewModel.inkController.drawings.collectAsStateLifecycleAware()
            val placedAnnotations by viewModel.highlighter.getAnnotations().collectAsStateLifecycleAware()
            mainContent(
                modifier,
                navController,
                pageState,
                viewModel,
                readerViewModel,
                gaState,
                isVisible,
                onTap,
                onTextSelectionInProgress,
                onScrollable,
                onScrollInProgress,
                onDrawingLineAdded,
                placedAnnotations,
                annotations,
                viewModel.bookmarkController.state.selectedGAList,
                viewModel.highlightCache.state.annotationsToDelete,
            )

            // Hands the annotation's uuid, which may be null, to the caller, then clears the
            // request. Clearing changes the key to null, and the rerun finds nothing to do, so the
            // image request fires only once.
            LaunchedEffect(viewModel.highlighter.getState().addImageAnnotation) {
                val annotation = viewModel.highlighter.getState().addImageAnnotation
                if (annotation != null) {
                    onAddImage(annotation.uuid)
                    viewModel.highlighter.clearAnnotationContent()
                }
            }

            // Each popup below is shown as long as its request field in the highlighter state is
            // non-null; its confirm and cancel handlers go back to the highlighter.
            val noteAnnotation = viewModel.highlighter.getState().addNoteAnnotation
            if (noteAnnotation != null) {
                TextAttachmentPopup(
                    onConfirmClick = viewModel.highlighter::addNote,
                    onCancelClick = viewModel.highlighter::clearAnnotationText,
                )
            }

            val audioAnnotation = viewModel.highlighter.getState().addAudioAnnotation
            if (audioAnnotation != null) {
                val onSaveAudio = viewModel.highlighter::saveAudio
                RecordAudioPopup(viewModel.highlighter::clearAnnotationAudio, onSaveAudio)
            }

            val linkAnnotation = viewModel.highlighter.getState().addLinkAnnotation
            if (linkAnnotation != null) {
                // The input is trimmed before parsing, so surrounding blanks never become part of
                // the Uri.
                WeblinkAttachmentPopup(
                    R.string.popup_title_weblink_add,
                    onConfirmClick = {
                        val uri = Uri.parse(it.trim())
                        viewModel.highlighter.addLink(uri)
                    },
                    onCancelClick = viewModel.highlighter::clearAnnotationUri,
                )
            }

            val folderAnnotation = viewModel.highlighter.getState().addToFolderAnnotation
            if (folderAnnotation != null) {
                // Collected only while the folder picker is open.
                val folders by viewModel.highlighter.getAnnotationTypes().collectAsStateLifecycleAware()
                // Items are keyed by uuid and labelled by title, falling back to the default
                // folder name; the annotation's current folderNames are preselected.
                PickerPopup(
                    stringResource(R.string.popup_title_annotation_folders_picker),
                    folders,
                    folderAnnotation.folderNames,
                    { it.uuid },
                    { it.title ?: stringResource(R.string.annotations_default_folder_name) },
                    startButton = {
                        AppIconButton(
                            R.drawable.ic_folder_new,
                            onClick = { viewModel.highlighter.markAnnotationChanged() },
                        )
                    },
                    onItemsSelected = { foldersIds ->
                        viewModel.highlighter.clearAnnotationFolder()
                        viewModel.highlighter.setupAnnotationFolders(folderAnnotation, foldersIds)
                    },
                )
            }

            // The folder creation dialog clears the request both on confirm, before the folder is
            // added, and on cancel.
            if (viewModel.highlighter.getState().displayAnnotationFolderCreationDialog) {
                FolderPopup(
                    R.string.annotations_folders_create_title,
                    onConfirmClick = { title ->
                        viewModel.highlighter.clearAnnotationValue()
                        viewModel.highlighter.addAnnotationFolder(title)
                    },
                    onCancelClick = {
                        viewModel.highlighter.clearAnnotationValue()
                    },
                )
            }

            // Registered on every Content composition, as the activity result API requires. A null
            // uri, such as when the picker is cancelled, clears the request through
            // clearAnnotationColor; otherwise the chosen PDF is attached.
            val pdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                if (uri == null) {
                    viewModel.highlighter.clearAnnotationColor()
                } else {
                    viewModel.highlighter.addPdf(uri)
                }
            }
            // Opens the system picker restricted to the application/pdf MIME type each time a PDF
            // request appears.
            LaunchedEffect(viewModel.highlighter.getState().addPdfAnnotation) {
                if (viewModel.highlighter.getState().addPdfAnnotation != null) {
                    pdfLauncher.launch("application/pdf")
                }
            }

            // Leaving BrushMode stores a non-empty drawing path, and any mode other than TextMode
            // stores the text box, so switching tools never drops an unsaved edit.
            LaunchedEffect(gaState) {
                if (gaState !is EditMode.BrushMode && !viewModel.shapeController.getState().pathEmpty) {
                    viewModel.shapeController.saveAndClear()
                }
                if (gaState !is EditMode.TextMode) {
                    viewModel.searchController.saveAndClear()
                }
            }

            val context = LocalContext.current
            // Dispatches the one-off event of the page state. Media uris are URL-encoded before
            // they go into a navigation route, and a missing library file name becomes an empty
            // string.
            LaunchedEffect(pageState.event) {
                when (val event = pageState.event) {
                    is UiEvent.GoToPage -> onScrollToPage(event.pageIndex)
                    // Images and videos of the page open in the app's viewers, other links outside
                    is UiEvent.OpenMedia -> when (MediaUriParser.parse(event.uri)) {
                        is MediaSource.VisualMedia.Image -> navController.navigate(MainTab.mediaImage(Uri.encode(event.uri)))
                        is MediaSource.VisualMedia.Video -> navController.navigate(MainTab.mediaVideo(Uri.encode(event.uri)))
                        else -> openUri(context, event.uri)
                    }
                    is UiEvent.OpenMediaContent -> readerViewModel.audioPlayer.play(event.mediaId)
                    is UiEvent.OpenLibraryMedia -> onMediaLibraryUriClicked(event.fileName.orEmpty())
                    else -> {}
                }
                // Runs after every run of this effect, whatever the event was, including when no
                // event matched.
                viewModel.dismissMenu()
            }

            // Both buttons dismiss the alert and differ only in the flag passed to the view model.
            if (pageState.menuOpen) {
                AnnotationCreationAlertForUnauthorizedUser(
                    { viewModel.dismissAnnotationAlert(true) },
                    { viewModel.dismissAnnotationAlert(false) },
                )
            }

            // The dialog shows the error's readable text and stays until the user dismisses it,
            // which clears the error.
            val error = viewModel.highlighter.getState().interactionError
            if (error != null) {
                AppErrorDialog(
                    error.readableError(),
                    onDismiss = { viewModel.highlighter.clearInteractionError() },
                )
            }
        }
        else -> {}
    }
}

/**
 * Draws the page content. Box children composed later lie above earlier ones and get pointer input
 * first, so the mode layers sit over the text selection layer, which sits over the PDF widget.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun mainContent(
    modifier: Modifier,
    navController: NavController,
    pageState: PageUiState.Content,
    viewModel: PdfViewModel,
    readerViewModel: ReaderViewModel,
    gaState: EditMode,
    isVisible: Boolean,
    onTap: () -> Unit,
    onTextSelectionInProgress: (Boolean) -> Unit,
    onScrollable: (Boolean) -> Unit,
    onScrollInProgress: (Boolean) -> Unit,
    onDrawingLineAdded: (DrawingState) -> Unit,
    pages: List<PlacedAnnotation>,
    annotationList: List<GaAnnotation>,
    folderList: List<GaAnnotation>,
    pageList: List<GaAnnotation>,
) {
    val context = LocalContext.current
    val drawSettings by viewModel.shapeController.uiState.collectAsStateLifecycleAware()

    // Each new draw settings value from the shape controller's flow is applied back to it.
    LaunchedEffect(drawSettings) {
        viewModel.shapeController.applyPrefs(drawSettings)
    }

    Box(modifier = modifier) {
        // isPressed and isScrollInProgress only decide whether the selection menu is shown; both
        // are local to this composition.
        var isPressed by remember { mutableStateOf(false) }
        var isScrollInProgress by remember { mutableStateOf(false) }
        val selectedWords = viewModel.wordSelector.state.selectedWords
        val oldPageState = viewModel.busy.collectAsStateLifecycleAware()
        val newPageState = viewModel.ready.collectAsStateLifecycleAware()

        // motionEventSpy watches the raw events without consuming them, so the PDF widget and the
        // layers still get every touch.
        val contentModifier = Modifier.fillMaxSize().motionEventSpy {
            when (it.action) {
                // The page counts as pressed only once the finger rested for 100 ms
                MotionEvent.ACTION_DOWN -> mainHandler.postDelayed({ isPressed = true }, 100L)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Cancels a pending pressed flag, so a tap released within 100 ms never marks
                    // the page pressed.
                    mainHandler.removeCallbacksAndMessages(null)
                    isPressed = false
                }
            }
        }
        val document = pageState.data.data
        // Zoom, offset, point size and pixel size go straight to pageHistory, which later maps
        // page coordinates to view coordinates for all layers and the menu.
        val gestureCallbacks = PdfGestureCallbacks(
            onZoomChanged = viewModel.pageHistory::setZoom,
            onScroll = viewModel.pageHistory::setOffset,
            onPagePointSize = viewModel.pageHistory::setPageSize,
            onPagePixelSize = viewModel.pageHistory::setExtent,
            onTap = { x, y ->
                val handled = viewModel.handleTap(x, y)
                if (!handled) {
                    onTap()
                }
                handled
            },
            onLongPress = { x, y ->
                if (viewModel.isInteractive()) {
                    onTextSelectionInProgress(true)
                    viewModel.handleLongPress(x, y)
                }
            },
            onLongPressMoved = { x, y ->
                if (viewModel.isInteractive()) {
                    viewModel.handleLongPress(x, y)
                }
            },
            onLongPressFinished = { _, _ ->
                if (viewModel.isInteractive()) {
                    onTextSelectionInProgress(false)
                    viewModel.wordSelector.selectAll()
                }
            },
            onScrollable = onScrollable,
            onScrollInProgress = {
                onScrollInProgress(it)
                isScrollInProgress = it
            },
            resetZoom = viewModel.pageHistory.state.resetZoom,
            onResetZoom = { viewModel.pageHistory.setResetZoom(false) },
        )
        val customDrawerFactory = viewModel::createDrawer

        // Scrolling and zooming are both enabled only while the view model reports the page as
        // interactive.
        PDFWidget(
            modifier = contentModifier,
            data = document,
            interactor = gestureCallbacks,
            isScrollEnabled = viewModel.isInteractive(),
            isZoomEnabled = viewModel.isInteractive(),
            customDrawer = customDrawerFactory,
        )

        // Clipped to the page bounds so the selection handles cannot draw outside it. Anchor and
        // focus moves go back to the word selector.
        TextSelectionLayer(
            Modifier.fillMaxSize().clipToBounds(),
            viewModel.pageHistory.pageSize,
            selectedWords,
            viewModel.pageHistory.state.position,
            onTextSelectionInProgress,
            viewModel::addSelectedWords,
            viewModel.wordSelector.state.leftCarriageOffset,
            viewModel.wordSelector.state.rightCarriageOffset,
            viewModel.wordSelector.state.showCarriages,
            viewModel.wordSelector::setAnchor,
            viewModel.wordSelector::setFocus,
        )

        // Each drawing operation is passed on; only a finished stroke reports the full shape state
        // to the parent.
        if (gaState is EditMode.BrushMode) {
            DrawingLayer(
                Modifier.fillMaxSize(),
                viewModel.pageHistory.state.position,
            ) { operation, isFinished ->
                viewModel.shapeController.addOperation(operation, isFinished)
                if (isFinished) {
                    onDrawingLineAdded(viewModel.shapeController.getState())
                }
            }
        }

        // The text layer needs both TextMode and a text annotation; TextMode without one shows
        // nothing here.
        if (gaState is EditMode.TextMode) {
            val textAnnotation = viewModel.searchController.getState().text
            if (textAnnotation != null) {
                GATextLayer(
                    Modifier.fillMaxSize(),
                    viewModel.pageHistory.state.position,
                    textAnnotation,
                    viewModel.searchController.getState().showKeyboard,
                    { viewModel.searchController.enterEditMode() },
                    viewModel.searchController::setText,
                    viewModel.searchController::setBox,
                )
            }
        }

        // The selection layer follows the selected drawing, whatever the mode; transforms are kept
        // and applyAndSave stores them.
        val selectedDrawing = viewModel.noteController.state.selectedGA
        if (selectedDrawing != null) {
            DrawingSelectionLayer(
                pagePosition = viewModel.pageHistory.state.position,
                selectedDrawing = selectedDrawing,
                onTransformSelectedDrawing = viewModel.noteController::transform,
                onApplySelectedDrawing = viewModel.noteController::applyAndSave,
            )
        }

        // The rectangle selection lives only in SelectingMode and works on the bounds kept by the
        // bookmark controller.
        if (gaState is EditMode.SelectingMode) {
            MultiSelection(
                Modifier.fillMaxSize(),
                viewModel.pageHistory.state.position,
                viewModel.bookmarkController.state.getBounds(),
                viewModel.bookmarkController::selectInRect,
                viewModel.bookmarkController::moveSelection,
                viewModel.bookmarkController::apply,
            )
        }

        // PendingMode only collects erasures; they are applied when the mode changes again.
        if (gaState is EditMode.PendingMode) {
            Eraser(Modifier.fillMaxSize(), viewModel.highlightCache::erase)
        }

        // Setting the tab back to MAIN whenever nothing is selected makes every new selection open
        // its menu on the main tab.
        var menuTab by remember { mutableStateOf(SelectionMenuTab.MAIN) }
        if (selectedWords.isEmpty()) {
            menuTab = SelectionMenuTab.MAIN
        }
        // Shown only with words selected, no finger resting on the page and no scroll under way.
        if (selectedWords.isNotEmpty() && !isPressed && !isScrollInProgress) {
            val mapper = viewModel.pageHistory.transform
            // x is the selection centre, top the maxY of the first box of the first word, bottom
            // the minY of the last box of the last word, each mapped to the view. The first and
            // last words must each hold at least one box, otherwise first() or last() throws.
            val x = mapper.toViewX(selectedWords.selectionCenterX())
            val top = mapper.toViewY(selectedWords.first().boxList.first().maxY)
            val bottom = mapper.toViewY(selectedWords.last().boxList.last().minY)
            val selectedAnnotation = viewModel.highlighter.getState().selectedAnnotation

            // isFullyDownloaded is true when no annotation is selected or the selected one is
            // editable. The audio recording first stops any playback.
            SelectionPopupMenu(
                x,
                top,
                bottom,
                menuTab,
                { menuTab = it },
                isFullyDownloaded = selectedAnnotation == null || selectedAnnotation.isEditable,
                hasAttachments = viewModel.highlighter.getState().hasAttachments,
                addNoteEnabled = viewModel.highlighter.getState().canAddNote,
                onAnnotationTypeClick = { type -> viewModel.highlighter.setAnnotationType(type) },
                onAddNoteClick = viewModel.highlighter::setAnnotationText,
                addImageEnabled = viewModel.highlighter.getState().canAddImage,
                onAddImageClick = viewModel.highlighter::setAnnotationNote,
                recordAudioEnabled = viewModel.highlighter.getState().canAddAudio,
                onRecordAudioClick = {
                    readerViewModel.audioPlayer.stop()
                    viewModel.highlighter.setAnnotationAction()
                },
                addLinkEnabled = viewModel.highlighter.getState().canAddLink,
                onAddLinkClick = viewModel.highlighter::setAnnotationUri,
                addPdfEnabled = viewModel.highlighter.getState().canAddPdf,
                onAddPdfClick = viewModel.highlighter::setAnnotationColor,
                onSeeAttachmentsClick = {
                    val annotation = viewModel.highlighter.getState().selectedAnnotation
                    if (annotation != null) {
                        // Navigates only when an annotation is selected and its uuid is non-null;
                        // otherwise the click does nothing.
                        val id: String? = annotation.uuid
                        if (id != null) {
                            viewModel.hasActiveSelection()
                            navController.navigate(
                                MainTab.readerAnnotation(viewModel.document.id, viewModel.version.id, id)
                            )
                        }
                    }
                },
                onAddToFolderClick = viewModel.highlighter::setAnnotationFolder,
                onSearchClick = {
                    navController.navigate(
                        MainTab.readerSearch(
                            viewModel.document.id,
                            viewModel.version.id,
                            viewModel.pageIndex,
                            query = selectedWords.selectedText(),
                        )
                    )
                    viewModel.hasActiveSelection()
                },
                onCopyClick = {
                    copyText(context, selectedWords.selectedText())
                    viewModel.hasActiveSelection()
                },
                onShareClick = {
                    viewModel.highlighter.shareAnnotation()
                    viewModel.hasActiveSelection()
                },
                onDeleteClick = {
                    viewModel.highlighter.deleteAnnotation()
                    viewModel.hasActiveSelection()
                },
            )
        }

        // Version labels appear only while annotations are visible.
        if (isVisible) {
            pageLabels(oldPageState.value, newPageState.value)
        }
    }

    // The flag is cleared during composition before the toast, so one overlapping error gives a
    // single toast.
    if (viewModel.highlighter.getState().overlappingError) {
        viewModel.highlighter.dismissOverlappingError()
        showToast(context, stringResource(R.string.annotations_position_error_message))
    }
}

@Composable
private fun BoxScope.pageLabels(isOld: Boolean, isNew: Boolean) {
    Row(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.space_x4))
            .align(Alignment.TopStart)
    ) {
        if (isNew) {
            showNewPageLabel()
            Spacer(Modifier.width(dimensionResource(R.dimen.space_x1)))
        } else if (isOld) {
            showOldPageLabel()
        }
    }
}

@Composable
private fun showNewPageLabel() {
    // The same colour is passed twice to the label, with the shared label text colour.
    val background = colorResource(R.color.bg_label_new)
    RoundedTextLabel(
        stringResource(R.string.page_version_status_new),
        background,
        background,
        colorResource(R.color.label_text),
    )
}

@Composable
private fun showOldPageLabel() {
    // Mirrors the new-page label with its own colour and text.
    val background = colorResource(R.color.bg_label_old)
    RoundedTextLabel(
        stringResource(R.string.page_version_status_old),
        background,
        background,
        colorResource(R.color.label_text),
    )
}
