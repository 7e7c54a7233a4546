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
import components.AppIconButton
import components.LoadingIndicator
import components.RoundedTextLabel
import app.reader.pdf.DrawingState
import de.peltetro.lookup.Screen
import de.peltetro.lookup.ui.reader.ReaderViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.showToast
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import annotations.widget.FolderPopup
import model.GaAnnotation
import app.annotation.PlacedAnnotation
import app.picker.PickerPopup
import app.reader.widget.AnnotationCreationAlertForUnauthorizedUser
import app.reader.widget.RecordAudioPopup
import app.reader.widget.TextAttachmentPopup
import app.reader.widget.WeblinkAttachmentPopup
import selection.selectedText
import selection.selectionCenterX
import app.reader2.EditMode
import app.reader2.SearchResultsState
import widgets.DrawingLayer
import widgets.DrawingSelectionLayer
import widgets.Eraser
import widgets.GATextLayer
import widgets.MultiSelection
import app.reader.gesture.PDFWidget
import widgets.PdfGestureCallbacks
import widgets.SelectionMenuTab
import app.reader.gesture.SelectionPopupMenu
import widgets.TextSelectionLayer

private val mainHandler = Handler(Looper.getMainLooper())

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
            // When no activity handles the uri as given, it is retried with an http scheme put in
            // front; if that also fails the error is only printed and nothing opens.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://$url")))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}

@Composable
fun pdfPage(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: PdfPageViewModel,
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
    // results and scroll flag passed in.
    viewModel.applyGaState(gaState)
    viewModel.setSearchResultsState(searchResultsState)
    viewModel.setScrolling(isScrolling)

    LaunchedEffect(pageNumber) {
        // A page that is not the current one drops its selection and gets scrolling back, so a
        // selection or zoom lock left on a page scrolled away from does not linger.
        if (pageNumber != viewModel.currentPage()) {
            viewModel.clearSelectionState()
            viewModel.positionController.enableScrolling(true)
        }
    }
    LaunchedEffect(pageNumber, viewModel.drawingController.drawingState.isEmpty) {
        // Only the current page reports whether its drawing is empty, so off-screen pages kept
        // composed cannot overwrite the state shown for the visible one.
        if (pageNumber == viewModel.currentPage()) {
            onDrawingIsEmptyStateChanged(viewModel.drawingController.drawingState.isEmpty)
        }
    }
    LaunchedEffect(gaState) {
        // Any mode other than idle, multi-select or an already selected drawing releases the
        // selected drawing, so its transform handles do not stay active in an unrelated mode.
        if (gaState != EditMode.Idle && gaState != EditMode.MultiSelect && gaState !is EditMode.DrawingSelected) {
            viewModel.drawingSelectionController.releaseDrawing()
        }
        // Entering Text mode with no annotation being edited ends an edit still open on this page
        // and restores scrolling, which was turned off while editing.
        if (gaState is EditMode.Text && gaState.editedAnnotation == null &&
            viewModel.currentPage() == pageNumber && viewModel.textController.isEditing
        ) {
            viewModel.positionController.enableScrolling(true)
            viewModel.textController.finishEditing()
        }
        if (gaState !is EditMode.MultiSelect) {
            viewModel.multiSelectionController.clear()
        }
        if (gaState !is EditMode.Erase) {
            viewModel.eraserController.clear()
        }
    }
    // A configuration change such as rotation resets the text interactor, since its positions
    // depend on the old layout.
    LaunchedEffect(LocalConfiguration.current) {
        viewModel.textController.resetGaInteractor()
    }

    when (val pageState = viewModel.pageState) {
        is PdfPageState.Loading -> {
            LoadingIndicator(modifier)
        }
        is PdfPageState.Loaded -> {
            val annotations by viewModel.annotationsLayer.annotations.collectAsStateLifecycleAware()
            val placedAnnotations by viewModel.annotationsController.placedAnnotations.collectAsStateLifecycleAware()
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
                viewModel.multiSelectionController.state.selectedAnnotations,
                viewModel.eraserController.state.erasedAnnotations,
            )

            // Keyed on the pending image annotation, so the image request fires once per new
            // annotation and is then marked handled so it is not requested again.
            LaunchedEffect(viewModel.annotationsController.uiState.pendingImageAnnotation) {
                val annotation = viewModel.annotationsController.uiState.pendingImageAnnotation
                if (annotation != null) {
                    onAddImage(annotation.id)
                    viewModel.annotationsController.onImageRequestHandled()
                }
            }

            val noteAnnotation = viewModel.annotationsController.uiState.pendingNoteAnnotation
            if (noteAnnotation != null) {
                TextAttachmentPopup(
                    onConfirm = viewModel.annotationsController::addNote,
                    onDismiss = viewModel.annotationsController::cancelAddNote,
                )
            }

            val audioAnnotation = viewModel.annotationsController.uiState.pendingAudioAnnotation
            if (audioAnnotation != null) {
                val onSaveAudio = viewModel.annotationsController::saveAudio
                RecordAudioPopup(viewModel.annotationsController::cancelRecordAudio, onSaveAudio)
            }

            val linkAnnotation = viewModel.annotationsController.uiState.pendingLinkAnnotation
            if (linkAnnotation != null) {
                WeblinkAttachmentPopup(
                    R.string.popup_title_weblink_add,
                    onConfirm = {
                        val uri = Uri.parse(it.trim())
                        viewModel.annotationsController.addLink(uri)
                    },
                    onDismiss = viewModel.annotationsController::cancelAddLink,
                )
            }

            val folderAnnotation = viewModel.annotationsController.uiState.folderPickerAnnotation
            if (folderAnnotation != null) {
                val folders by viewModel.annotationsController.folders.collectAsStateLifecycleAware()
                PickerPopup(
                    stringResource(R.string.popup_title_annotation_folders_picker),
                    folders,
                    folderAnnotation.folderIds,
                    { it.id },
                    { it.name ?: stringResource(R.string.annotations_default_folder_name) },
                    action = {
                        AppIconButton(
                            R.drawable.ic_folder_new,
                            onClick = { viewModel.annotationsController.onCreateFolderClick() },
                        )
                    },
                    multiSelect = false,
                    onConfirm = { foldersIds ->
                        viewModel.annotationsController.closeFolderPicker()
                        viewModel.annotationsController.moveToFolders(folderAnnotation, foldersIds)
                    },
                )
            }

            if (viewModel.annotationsController.uiState.showCreateFolderPopup) {
                FolderPopup(
                    R.string.annotations_folders_create_title,
                    onConfirm = { title ->
                        viewModel.annotationsController.closeCreateFolderPopup()
                        viewModel.annotationsController.createFolder(title)
                    },
                    onDismiss = {
                        viewModel.annotationsController.closeCreateFolderPopup()
                    },
                )
            }

            // The launcher is registered on every composition of a loaded page, which
            // rememberLauncherForActivityResult needs so the result can be delivered after
            // recreation.
            val pdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                if (uri == null) {
                    viewModel.annotationsController.cancelAddPdf()
                } else {
                    viewModel.annotationsController.addPdf(uri)
                }
            }
            // The system picker opens when a PDF annotation becomes pending; choosing nothing
            // yields a null uri, which cancels the pending annotation.
            LaunchedEffect(viewModel.annotationsController.uiState.pendingPdfAnnotation) {
                if (viewModel.annotationsController.uiState.pendingPdfAnnotation != null) {
                    pdfLauncher.launch("application/pdf")
                }
            }

            LaunchedEffect(gaState) {
                // Leaving Draw mode saves lines drawn but not yet stored; an empty drawing is not
                // saved.
                if (gaState !is EditMode.Draw && viewModel.drawingController.drawingState.drawing.lines.isNotEmpty()) {
                    viewModel.drawingController.save()
                }
                if (gaState !is EditMode.Text) {
                    viewModel.textController.close()
                }
            }

            val context = LocalContext.current
            LaunchedEffect(pageState.event) {
                when (val event = pageState.event) {
                    is PdfPageEvent.ScrollToPage -> onScrollToPage(event.page)
                    is PdfPageEvent.OpenUrl -> openUri(context, event.url)
                    is PdfPageEvent.PlayAudio -> readerViewModel.audioPlayer.play(event.uri)
                    is PdfPageEvent.OpenDocument -> navController.navigate(Screen.documentRoute(event.id))
                    is PdfPageEvent.OpenArticle -> navController.navigate(Screen.articleRoute(event.id))
                    is PdfPageEvent.OpenMediaLibrary -> onMediaLibraryUriClicked(event.uri)
                    PdfPageEvent.OpenAnnotations -> readerViewModel.annotationsPanel.open()
                    else -> {}
                }
                // The event is marked handled after dispatch, even for unmatched types, so the
                // same event is not run again on the next recomposition.
                viewModel.onEventHandled()
            }

            if (pageState.showUnauthorizedAlert) {
                AnnotationCreationAlertForUnauthorizedUser(
                    { viewModel.onUnauthorizedAlertResult(true) },
                    { viewModel.onUnauthorizedAlertResult(false) },
                )
            }

            val error = viewModel.annotationsController.uiState.error
            if (error != null) {
                AppErrorDialog(
                    error.readableError(),
                    onDismiss = { viewModel.annotationsController.dismissError() },
                )
            }
        }
        else -> {}
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun mainContent(
    modifier: Modifier,
    navController: NavController,
    pageState: PdfPageState.Loaded,
    viewModel: PdfPageViewModel,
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
    val drawSettings by viewModel.drawingController.settings.collectAsStateLifecycleAware()

    LaunchedEffect(drawSettings) {
        viewModel.drawingController.applySettings(drawSettings)
    }

    Box(modifier = modifier) {
        var isPressed by remember { mutableStateOf(false) }
        var isScrollInProgress by remember { mutableStateOf(false) }
        val selectedWords = viewModel.wordSelectionController.state.words
        val oldPageState = viewModel.oldPageFlow.collectAsStateLifecycleAware()
        val newPageState = viewModel.newPageFlow.collectAsStateLifecycleAware()

        val contentModifier = Modifier.fillMaxSize().motionEventSpy {
            when (it.action) {
                // The page counts as pressed only once the finger rested for 100 ms
                MotionEvent.ACTION_DOWN -> mainHandler.postDelayed({ isPressed = true }, 100L)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Every down posts a 100 ms delayed set of isPressed on the shared main
                    // handler; removing all of its callbacks on up or cancel stops a quick tap
                    // from marking the page pressed after the finger has already lifted. Passing
                    // null clears every message on this handler, so nothing else may post to it.
                    mainHandler.removeCallbacksAndMessages(null)
                    isPressed = false
                }
            }
        }
        val document = pageState.content.bytes
        val gestureCallbacks = PdfGestureCallbacks(
            onZoom = viewModel.positionController::setZoom,
            onScroll = viewModel.positionController::setScrollPosition,
            onSizeChanged = viewModel.positionController::setSizePixels,
            onTap = { x, y ->
                val handled = viewModel.handleTap(x, y)
                if (!handled) {
                    onTap()
                }
                handled
            },
            onLongPress = { x, y ->
                if (viewModel.canSelectText()) {
                    onTextSelectionInProgress(true)
                    viewModel.selectWordAt(x, y)
                }
            },
            onDrag = { x, y ->
                if (viewModel.canSelectText()) {
                    viewModel.selectWordAt(x, y)
                }
            },
            onDragEnd = { _, _ ->
                if (viewModel.canSelectText()) {
                    onTextSelectionInProgress(false)
                    viewModel.wordSelectionController.completeSelection()
                }
            },
            onScrollable = onScrollable,
            onScrollInProgress = {
                onScrollInProgress(it)
                isScrollInProgress = it
            },
            isZoomEnabled = viewModel.positionController.state.isZoomEnabled,
            onZoomStart = { viewModel.positionController.enableScrolling(false) },
        )
        val customDrawerFactory = viewModel::buildCustomDrawer

        PDFWidget(
            modifier = contentModifier,
            source = document,
            callbacks = gestureCallbacks,
            isFreeScrolling = viewModel.isInteractive(),
            enableTextSelection = viewModel.isInteractive(),
            customDrawerFactory = customDrawerFactory,
        )

        TextSelectionLayer(
            Modifier.fillMaxSize().clipToBounds(),
            pageState.content.pageSize,
            selectedWords,
            viewModel.positionController.state.transform,
            onTextSelectionInProgress,
            viewModel::onTextSelected,
            viewModel.wordSelectionController.state.leftCarriage,
            viewModel.wordSelectionController.state.rightCarriage,
            viewModel.wordSelectionController.state.isCarriageVisible,
            viewModel.wordSelectionController::setLeftCarriageOffset,
            viewModel.wordSelectionController::setRightCarriageOffset,
        )

        if (gaState is EditMode.Draw) {
            DrawingLayer(
                Modifier.fillMaxSize(),
                viewModel.positionController.state.transform,
            ) { operation, isFinished ->
                viewModel.drawingController.onDrawingOperation(operation, isFinished)
                if (isFinished) {
                    // Only a finished stroke is reported upward; intermediate operations are
                    // applied to the drawing controller without notifying the caller.
                    onDrawingLineAdded(viewModel.drawingController.drawingState)
                }
            }
        }

        if (gaState is EditMode.Text) {
            val textAnnotation = viewModel.textController.state.annotation
            if (textAnnotation != null) {
                GATextLayer(
                    Modifier.fillMaxSize(),
                    viewModel.positionController.state.transform,
                    textAnnotation,
                    viewModel.textController.state.text,
                    viewModel.textController::showKeyboard,
                    viewModel.textController::onTextChanged,
                    viewModel.textController::onBoxChanged,
                )
            }
        }

        val selectedDrawing = viewModel.drawingSelectionController.state.selectedDrawing
        if (selectedDrawing != null) {
            DrawingSelectionLayer(
                transform = viewModel.positionController.state.transform,
                drawing = selectedDrawing,
                onTransform = viewModel.drawingSelectionController::transformSelectedDrawing,
                onApply = viewModel.drawingSelectionController::applyAndSave,
            )
        }

        if (gaState is EditMode.MultiSelect) {
            MultiSelection(
                Modifier.fillMaxSize(),
                viewModel.positionController.state.transform,
                viewModel.multiSelectionController.state.selectionRect,
                viewModel.multiSelectionController::select,
                viewModel.multiSelectionController::move,
                viewModel.multiSelectionController::apply,
            )
        }

        if (gaState is EditMode.Erase) {
            Eraser(Modifier.fillMaxSize(), viewModel.eraserController::onEraserMove)
        }

        var menuTab by remember { mutableStateOf(SelectionMenuTab.MAIN) }
        // The tab resets to MAIN whenever the selection empties, so a later selection always opens
        // on the main tab instead of the last sub-tab used.
        if (selectedWords.isEmpty()) {
            menuTab = SelectionMenuTab.MAIN
        }
        // The selection menu stays hidden while a finger rests on the page or a scroll runs, so it
        // never jumps around under an active gesture and appears only once the selection is
        // settled.
        if (selectedWords.isNotEmpty() && !isPressed && !isScrollInProgress) {
            val mapper = viewModel.positionController.mapper
            val x = mapper.mapX(selectedWords.selectionCenterX())
            // The menu is anchored between the top of the first selected word's first box and the
            // bottom of the last word's last box, mapped from page to screen space. The isNotEmpty
            // check above keeps first() and last() from throwing.
            val top = mapper.mapY(selectedWords.first().boxes.first().top)
            val bottom = mapper.mapY(selectedWords.last().boxes.last().bottom)
            val selectedAnnotation = viewModel.annotationsController.uiState.selectedAnnotation

            SelectionPopupMenu(
                x,
                top,
                bottom,
                menuTab,
                { menuTab = it },
                selectedAnnotation == null || selectedAnnotation.isEditable,
                viewModel.annotationsController.uiState.isTypeSelectable,
                viewModel.annotationsController.uiState.canAddNote,
                { type -> viewModel.annotationsController.onTypeSelected(type) },
                viewModel.annotationsController::onAddNoteClick,
                viewModel.annotationsController.uiState.canAddImage,
                viewModel.annotationsController::onAddImageClick,
                viewModel.annotationsController.uiState.canAddAudio,
                {
                    // Audio that is playing is stopped before recording starts, so playback and
                    // recording do not overlap.
                    readerViewModel.audioPlayer.stop()
                    viewModel.annotationsController.onAddAudioClick()
                },
                viewModel.annotationsController.uiState.canAddLink,
                viewModel.annotationsController::onAddLinkClick,
                viewModel.annotationsController.uiState.canAddPdf,
                viewModel.annotationsController::onAddPdfClick,
                viewModel.annotationsController.uiState.hasAttachedPdf,
                {
                    val annotation = viewModel.annotationsController.uiState.selectedAnnotation
                    if (annotation != null) {
                        val id = annotation.id
                        // Only a stored annotation with an id can lead to its attached PDF;
                        // without an id the tap does nothing.
                        if (id != null) {
                            viewModel.clearSelectionState()
                            navController.navigate(
                                Screen.attachedPdfRoute(viewModel.book.id, viewModel.edition.id, id)
                            )
                        }
                    }
                },
                viewModel.annotationsController::onAddToFolderClick,
                {
                    navController.navigate(
                        Screen.searchRoute(
                            viewModel.book.id,
                            viewModel.edition.id,
                            viewModel.currentPage(),
                            query = selectedWords.selectedText(),
                        )
                    )
                    // The selection is cleared after navigating, so the search query is still read
                    // from the selected words.
                    viewModel.clearSelectionState()
                },
                {
                    copyText(context, selectedWords.selectedText())
                    viewModel.clearSelectionState()
                },
                {
                    viewModel.annotationsController.onCreateAnnotationClick()
                    viewModel.clearSelectionState()
                },
                {
                    viewModel.annotationsController.onDeleteAnnotationClick()
                    viewModel.clearSelectionState()
                },
            )
        }

        if (isVisible) {
            pageLabels(oldPageState.value, newPageState.value)
        }
    }

    // The position error is marked shown before the toast, so recomposition does not show it
    // twice.
    if (viewModel.annotationsController.uiState.hasPositionError) {
        viewModel.annotationsController.onPositionErrorShown()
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
        // A page flagged as both new and old shows only the new label.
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
    val background = colorResource(R.color.bg_label_old)
    RoundedTextLabel(
        stringResource(R.string.page_version_status_old),
        background,
        background,
        colorResource(R.color.label_text),
    )
}
