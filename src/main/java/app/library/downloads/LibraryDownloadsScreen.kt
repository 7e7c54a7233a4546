/*
 * Renders a download list in which each row pairs a document version with its progress info. A top
 * bar offers an optional back action and a clear-history button behind a confirmation dialog. Both
 * the list and the clear button's enabled state come from view-model flows that are collected with
 * lifecycle awareness. Tapping a row's cover, delete, pause or resume control calls the view
 * model, navigates, or starts the download service.
 */
package app.library.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.EmptyWidget
import ui.common.TopAppBar
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.main.library.downloads.LibraryDownloadsViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.showConfirmationDialog
import app.annotation.ExtendedLoadingStatus

@Composable
fun LibraryDownloadsScreen(
    modifier: Modifier = Modifier,
    model: LibraryDownloadsViewModel = hiltViewModel(),
    navController: NavController,
    showBackButton: Boolean = true
) {
    // The top-bar delete action sets the returned holder's value to true to open the dialog, and
    // only confirming it calls clearHistory.
    val showClearDialog = showConfirmationDialog(
        stringResource(R.string.download_manager_clear_confirmation),
        onConfirm = { model.clearHistory() }
    )
    // This is collected outside the scaffold content so the top-bar actions lambda can read it
    // when deciding whether the clear button is enabled.
    val hasFinishedDownload by model.hasFinishedDownload.collectAsStateLifecycleAware()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.download_manager_title),
                onNavigationClick = if (showBackButton) {
                    { navController.navigateUp() }
                } else {
                    null
                },
                actions = listOf(@Composable {
                    // The clear button is enabled only while hasFinishedDownload is true.
                    ActionButton(
                        R.drawable.ic_delete,
                        enabled = hasFinishedDownload,
                        onClick = { showClearDialog.value = true }
                    )
                })
            )
        }
    ) {
        // The context is read here during composition because the onResumeClick lambda runs later,
        // outside composition, where LocalContext cannot be accessed.
        val context = LocalContext.current
        val downloads by model.downloads.collectAsStateLifecycleAware()

        // Binding the delegated state to a local allows the smart cast. A null list renders
        // nothing, while an empty list shows the empty widget instead.
        when (val localDownloads = downloads) {
            null -> {}

            else -> {
                if (localDownloads.isEmpty()) {
                    EmptyWidget(stringResource(R.string.download_manager_empty))
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_x1))
                    ) {
                        // Rows are keyed by version id so they keep their identity when the list
                        // changes, and those ids must be unique because LazyColumn rejects
                        // duplicate keys.
                        items(
                            count = localDownloads.size,
                            key = { index -> localDownloads[index].first.id }
                        ) { index ->
                            val item = localDownloads[index].first
                            // The second element of the pair carries the progress info shown by
                            // the row.
                            val downloadProgress = localDownloads[index].second
                            LibraryDownloadItem(
                                modifier = Modifier
                                    .padding(top = 3.dp)
                                    .padding(bottom = 3.dp),
                                version = item,
                                loadingInfo = downloadProgress,
                                onCoverClick = {
                                    if (item.loadingStatus == ExtendedLoadingStatus.Loaded) {
                                        // Only a version whose status is Loaded opens its details,
                                        // so a tap on any other status is ignored.
                                        val route = MainTab.libraryDetails(
                                            item.documentId,
                                            item.id
                                        )
                                        // Popping up to the library route without removing it
                                        // keeps that route on the back stack beneath the details
                                        // screen.
                                        navController.navigate(route) {
                                            popUpTo("library") { inclusive = false }
                                        }
                                    }
                                },
                                onDeleteClick = { model.cancelLoading(item) },
                                onPauseClick = { model.pauseLoading(item) },
                                onResumeClick = {
                                    DownloadService.start(context, item.documentId, item.id)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
