/*
 * Renders the details screen for one media item from the state in MediaFileViewModel, and routes
 * the user's button taps back into that model. Loading shows a spinner, and a failed load shows an
 * error dialog that navigates back. Once metadata has loaded, the screen shows a preview, text,
 * action buttons and resource metadata for regular items, or a web page for snippet items.
 * Download, open and delete go through requestPermission, which asks for storage permission at
 * runtime only on older Android before calling the model. One-shot events from the model are shown
 * as dialogs or launch an external viewer, and each handler clears the event through dismissEvent.
 */
package de.peltetro.lookup.ui.reader.content.tabs.media.details

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import ui.common.LoadingWidget
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import components.WebContent
import de.peltetro.lookup.ui.util.readableError
import app.annotation.SearchItem
import de.peltetro.lookup.ui.util.openUriWithExtension
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import app.dialog.AppMessageDialog
import account.widget2.HorizontalDivider
import preview.MediaPreview
import widget.MediaFileButtonSection
import widget.MediaFileNoReadRights
import widget.MediaFileTextSection
import widget.MediaResourceMetadataSection
import annotations.converters.StoragePaths
import java.io.File

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun MediaFileScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: MediaFileViewModel = hiltViewModel()
) {
    var writeFlag = remember { mutableStateOf(false) }
    // When the permission dialog is granted, this callback starts the download itself, because
    // requestPermission does not run its operation after launching the request.
    val writeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            model.downloadFile()
        } else {
            writeFlag.value = true
        }
    }
    // requestPermission reads this state so that it skips the permission request when the
    // permission is already granted.
    val writePermissionState = rememberPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    var readFlag = remember { mutableStateOf(false) }
    // Works like the write launcher, but a grant here opens the file.
    val readLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            model.openFile()
        } else {
            readFlag.value = true
        }
    }
    val readPermissionState = rememberPermissionState(Manifest.permission.READ_EXTERNAL_STORAGE)

    val uiState by model.uiState.collectAsState()
    // Uses the loaded item's title only in the LoadSuccess state; in every other state, and when
    // the title is null, the title bar falls back to the generic details string.
    val title = (uiState.metadataState as? MediaDetailsState.LoadSuccess)?.metadata?.title ?: stringResource(R.string.media_library_details_title)

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = title,
                onNavigationClick = {
                    navController.navigateUp()
                }
            )
        },
    ) {
        Column(modifier = Modifier
            .verticalScroll(rememberScrollState())
        ) {
            val fileState = uiState.metadataState

            // States other than the three handled here render nothing inside the column.
            when (fileState) {
                is MediaDetailsState.LoadFail -> {
                    // Dismissing the error leaves the screen, so a failed load never shows an
                    // empty page.
                    AppErrorDialog(message = fileState.error.readableError()) {
                        navController.navigateUp()
                    }
                }

                MediaDetailsState.Idle -> {
                    LoadingWidget(modifier = Modifier.padding(vertical = spaces(10)))
                }
                is MediaDetailsState.LoadSuccess -> {
                    val downloadState = uiState.download
                    val metadata = fileState.metadata
                    // The context is read here, during composition, because LocalContext can't be
                    // read inside the non-composable click lambdas and event handlers that use it
                    // below.
                    val context = LocalContext.current

                    when (metadata) {
                        is SearchItem.ItemBase -> {
                            // Only ItemBase metadata gets the preview, the text, the buttons and
                            // the metadata section; a SnippetItem shows just the web content, with
                            // an empty URL when uiState.url is null.
                            MediaPreview(preview = model.fileUrl)
                            MediaFileTextSection(metadata = metadata)

                            // Without read rights, a notice replaces the buttons and both
                            // dividers, but the metadata section below is still shown.
                            if (model.readRights) {
                                HorizontalDivider()
                                MediaFileButtonSection(
                                    metadata = metadata,
                                    download = downloadState,
                                    onDownloadClick = {
                                        requestPermission(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            writePermissionState,
                                            writeLauncher
                                        ) {
                                            model.downloadFile()
                                        }
                                    },
                                    onLinkClick = {
                                        openFile(model, context, Uri.parse(it))
                                    },

                                    onOpenClick = {
                                        requestPermission(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            readPermissionState,
                                            readLauncher
                                        ) {
                                            model.openFile()
                                        }
                                    },
                                    onDeleteClick = {
                                        requestPermission(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            writePermissionState,
                                            writeLauncher
                                        ) {
                                            // Deleting the file asks for the same write
                                            // permission as a download.
                                            model.deleteFile()
                                        }
                                    },

                                    onCancelClick = {
                                        model.cancelDownload()
                                    }
                                )
                                HorizontalDivider()
                            } else {
                                MediaFileNoReadRights(modifier = Modifier.padding(horizontal = spaces(3)))
                            }
                            MediaResourceMetadataSection(metadata = metadata)
                        }
                        is SearchItem.SnippetItem -> {
                            WebContent(url = uiState.url.orEmpty())
                        }
                        else -> {}
                    }

                    // Events are handled in the composition body, so each branch has to clear its
                    // event through the model, either directly or via openFile; otherwise the
                    // dialog or intent would fire again on every recomposition.
                    when (val event = uiState.event) {
                        MediaFileEvent.UnsupportedFileFormat -> {
                            AppMessageDialog(
                                message = stringResource(R.string.media_library_error_unsupported_file_format),
                                onDismiss = model::dismissEvent
                            )
                        }
                        MediaFileEvent.FileMissing -> {
                            AppMessageDialog(message = stringResource(R.string.media_library_error_download_missing)
                            ) {
                                // Confirming the missing-download message calls deleteFile before
                                // clearing the event, with no permission check.
                                model.deleteFile()
                                model.dismissEvent()
                            }
                        }
                        is MediaFileEvent.OpenFile -> {
                            val path = event.download.path
                            // The authority must match the FileProvider declared for the app, for
                            // example "com.example.app.provider" for package com.example.app. A
                            // content URI is needed because other apps can't be handed plain file
                            // URIs on modern Android.
                            val uri = FileProvider.getUriForFile(
                                context,
                                "${context.packageName}.provider",
                                File(path)
                            )
                            // This intent setup is passed to openUriWithExtension so the viewer
                            // receives the MIME type and read access to the content URI.
                            openFile(model, context, uri) {
                                val mimeType = StoragePaths.getMimeType(path)
                                if (mimeType != null) {
                                    // setDataAndType passes the existing data back in, because
                                    // calling setType alone would clear the URI already on the
                                    // intent. If the path has no known MIME type, the intent keeps
                                    // only the URI.
                                    setDataAndType(data, mimeType)
                                }

                                // This flag lets the receiving app read the FileProvider URI
                                // without holding storage permission itself.
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                this
                            }
                        }
                        null -> {}
                        else -> {}
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * Shared by link clicks and the OpenFile event. The default configureIntent leaves the intent
 * unchanged, which is what link clicks use. When openUriWithExtension returns false, the model is
 * told the format is unsupported; otherwise the pending event is cleared.
 */
private fun openFile(
    model: MediaFileViewModel,
    context: Context,
    uri: Uri,
    configureIntent: Intent.() -> Intent = { this }
) {
    if (!openUriWithExtension(context, uri, configureIntent)) {
        model.onUnsupportedFileFormat()
    } else {
        model.dismissEvent()
    }
}

// Storage permissions are only requested at runtime below Android 10.
@OptIn(ExperimentalPermissionsApi::class)
fun requestPermission(
    permission: String,
    permissionState: PermissionState,
    activityResultLauncher: ManagedActivityResultLauncher<String, Boolean>,
    operation: () -> Unit
) {
    // For example, on API 28 with permission not yet granted, the launcher shows the system dialog
    // and the launcher's callback decides what runs after a grant. On API 29 or higher, or once
    // the permission is granted, the operation runs immediately.
    if (Build.VERSION.SDK_INT < 29 && permissionState.status !is PermissionStatus.Granted) {
        activityResultLauncher.launch(permission)
    } else {
        operation()
    }
}
