/*
 * Turns deep-link events and annotation-folder subscription state from the main screen view model
 * into navigation and dialogs. DeepLinksConsumer reads the deep-link flow as Compose state. An
 * event without an error is acted on inside a LaunchedEffect keyed on that event and then cleared.
 * An event with an error is drawn as a dialog on every composition until the user dismisses it,
 * and dismissing clears it. After that, the view model's subscription state drives its own invite,
 * success and failure dialogs, and two private helpers wrap AppInfoDialog to offer a download or
 * to open the reader anyway.
 */
package ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import de.peltetro.lookup.LoadState
import de.peltetro.lookup.MainScreenViewModel
import de.peltetro.lookup.MainTab
import app.annotation.LinkEvent
import app.api.ApplicationError.LibraryError.AnnotationsFolderSubscriptionError
import app.api.ApplicationError.LibraryError.DeepLinkNotSupported
import app.api.ApplicationError.LibraryError.LatestVersionNotDownloaded
import app.api.ApplicationError.LibraryError.LibrarySyncError
import app.api.ApplicationError.LibraryError.NoReadRights
import app.api.ApplicationError.LibraryError.PageNotExist
import app.api.ApplicationError.LibraryError.SubscribeGroupLoginRequired
import app.api.ApplicationError.LibraryError.TrialNotDownloaded
import app.api.ApplicationError.LibraryError.TrialPageMissing
import app.api.ApplicationError.LibraryError.VersionLoading
import app.api.ApplicationError.LibraryError.VersionNotDownloaded
import app.api.ApplicationError.LibraryError.VersionNotFound
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
internal fun DeepLinksConsumer(
    viewModel: MainScreenViewModel,
    navController: NavController
) {
    // deepLink is Compose state, so each new value recomposes this function, which re-evaluates
    // the error dialogs and restarts the effect below.
    val deepLink by viewModel.deepLinkFlow.collectAsStateLifecycleAware()

    // Keying the effect on the event cancels any running block when a new event arrives and starts
    // it again for the new one; a null value does nothing.
    LaunchedEffect(deepLink) {
        deepLink?.let { linkState ->
            if (linkState.error == null) {
                when (val event = linkState) {
                    is LinkEvent.DocumentEvent -> {
                        val uid = event.documentId
                        val vid = event.versionId
                        // The reader is opened only when both ids are present; if either is null
                        // nothing navigates, but the link is still cleared at the end of the
                        // block.
                        if (uid != null && vid != null) {
                            // The link's page is one-based and the reader position is zero-based,
                            // so page 5 becomes 4; a missing page stays null.
                            val pid = event.page?.let { it - 1 }
                            // popUpTo("library") with inclusive false removes every entry above
                            // library before pushing the reader, so Back from the reader returns
                            // straight to library.
                            navController.navigate(MainTab.readerPosition(uid, vid, pid)) {
                                popUpTo("library") {
                                    inclusive = false
                                }
                            }
                        }
                    }

                    is LinkEvent.AnnotationFolderEvent -> {
                        // Navigate back to library root
                        if (navController.currentDestination?.route != "library") {
                            // inclusive true also removes the old library entry, so the navigation
                            // leaves one fresh library entry instead of stacking a second one.
                            navController.navigate("library") {
                                popUpTo("library") {
                                    inclusive = true
                                }
                            }
                        }

                        // The folder is opened only when both the uuid and the name-to-title pair
                        // exist; a null share name or title inside the pair is passed on as an
                        // empty string.
                        event.annotationFolderUuid?.let { uuid ->
                            event.annotationShareNameToTitle?.let { nameToTitle ->
                                viewModel.openAnnotationFolder(uuid, nameToTitle.first.orEmpty(), nameToTitle.second.orEmpty())
                            }
                        }
                    }
                }

                // This call is reached only for error-free events, so an event carrying an error
                // stays in the flow and keeps its dialog below on screen until it is dismissed.
                viewModel.clearDeepLinks()
            }
        }
    }

    // Handle errors
    when (val event = deepLink) {
        is LinkEvent.DocumentEvent -> {
            // Each known error maps to one dialog; a null error or any other error reaches else
            // and draws nothing here.
            when (val error = event.error) {
                DeepLinkNotSupported -> {
                    AppErrorDialog(
                        message = stringResource(R.string.deeplink_not_supported),
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                is LibrarySyncError -> {
                    // Dismissing a sync error clears the event and then asks the view model to
                    // retry with the same link.
                    AppErrorDialog(
                        message = error.error.readableError(),
                        onDismiss = {
                            viewModel.clearDeepLinks()
                            viewModel.retryDeepLink(deepLink!!.link)
                        },
                    )
                }

                VersionNotFound -> {
                    AppErrorDialog(
                        message = stringResource(R.string.deeplink_version_is_not_found),
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                NoReadRights -> {
                    AppInfoDialog(
                        message = stringResource(R.string.deeplink_version_does_not_have_read_rights),
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                VersionNotDownloaded -> {
                    // documentId and versionId fall back to 0 when the event lacks them; the same
                    // fallback is used by each download and open-anyway dialog below.
                    DownloadSuggestionDialog(
                        message = stringResource(R.string.deeplink_version_not_downloaded),
                        documentId = event.documentId ?: 0,
                        versionId = event.versionId ?: 0,
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                LatestVersionNotDownloaded -> {
                    DownloadSuggestionDialog(
                        message = stringResource(R.string.deeplink_version_latest_not_downloaded),
                        documentId = event.documentId ?: 0,
                        versionId = event.versionId ?: 0,
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                TrialNotDownloaded -> {
                    DownloadSuggestionDialog(
                        message = stringResource(R.string.deeplink_version_trial_not_downloaded),
                        documentId = event.documentId ?: 0,
                        versionId = event.versionId ?: 0,
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                TrialPageMissing -> {
                    // For a missing page, confirming opens the same document and version without a
                    // page, so the reader is not sent to the missing page.
                    OpenAnywaySuggestionDialog(
                        message = stringResource(R.string.deeplink_version_trial_page_does_not_exist),
                        documentId = event.documentId ?: 0,
                        versionId = event.versionId ?: 0,
                        navController = navController,
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                PageNotExist -> {
                    OpenAnywaySuggestionDialog(
                        message = stringResource(R.string.deeplink_version_page_does_not_exist),
                        documentId = event.documentId ?: 0,
                        versionId = event.versionId ?: 0,
                        navController = navController,
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                // Version loading is shown as an info dialog rather than an error, and dismissing
                // it clears the event just as the other cases do.
                VersionLoading -> {
                    AppInfoDialog(
                        message = stringResource(R.string.deeplink_version_loading),
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                else -> {}
            }
        }

        is LinkEvent.AnnotationFolderEvent -> {
            // Annotation-folder errors are matched separately from document errors; a null error
            // or any error not listed here shows nothing.
            when (val error = event.error) {
                SubscribeGroupLoginRequired -> {
                    AppErrorDialog(
                        message = stringResource(R.string.deeplink_subscribe_group_login_reqired),
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                is AnnotationsFolderSubscriptionError -> {
                    AppErrorDialog(
                        message = error.cause.readableError(),
                        onDismiss = { viewModel.clearDeepLinks() },
                    )
                }

                else -> {}
            }
        }

        null -> {}
    }

    // Without subscription state nothing more is drawn; the early return is allowed because this
    // composable returns Unit.
    val subscriptionData = viewModel.state ?: return

    // Handle annotation folder subscription state
    when (subscriptionData.status) {
        // Idle is the invite step: the share name and the folder title fill the invite text, and
        // confirming starts the subscription.
        LoadState.Idle -> {
            AppInfoDialog(
                message = stringResource(
                    R.string.deeplink_subscribe_group_invite_message,
                    subscriptionData.subscriptionData.shareName,
                    subscriptionData.subscriptionData.folderTitle,
                ),
                onConfirm = { viewModel.performAnnotationFolderSubscription() },
                dismissText = stringResource(R.string.common_cancel),
                onDismissAction = { viewModel.dismissState() },
            ) {}
        }

        // Nothing is drawn while the subscription request runs, so the invite dialog closes as
        // soon as the status leaves Idle.
        LoadState.Loading -> {
        }

        // Only the folder title is used in the success text.
        LoadState.Done -> {
            AppInfoDialog(
                message = stringResource(
                    R.string.deeplink_subscribe_group_succsessful_message,
                    subscriptionData.subscriptionData.folderTitle,
                ),
                onDismiss = { viewModel.dismissState() },
            )
        }

        is LoadState.Fail -> {
            // status is read through a property, so the is-check above does not smart-cast it and
            // the explicit cast is needed to reach error.
            AppErrorDialog(
                message = (subscriptionData.status as LoadState.Fail).error.readableError(),
                onDismiss = { viewModel.dismissState() },
            )
        }
    }
}

@Composable
private fun DownloadSuggestionDialog(
    message: String,
    documentId: Long,
    versionId: Long,
    onDismiss: () -> Unit,
) {
    // The context is read during composition because LocalContext cannot be read inside the
    // non-composable onConfirm lambda.
    val context = LocalContext.current
    // Confirming starts DownloadService for the given ids; only the cancel path runs the caller's
    // onDismiss.
    AppInfoDialog(
        message = message,
        confirmText = stringResource(R.string.common_download),
        onConfirm = { DownloadService.start(context, documentId, versionId) },
        dismissText = stringResource(R.string.common_cancel),
        onDismiss = onDismiss,
    )
}

@Composable
private fun OpenAnywaySuggestionDialog(
    message: String,
    documentId: Long,
    versionId: Long,
    navController: NavController,
    onDismiss: () -> Unit,
) {
    // Confirming navigates to the reader without a page argument and keeps library as the entry
    // below it, the same back stack that the document deep link builds.
    AppInfoDialog(
        message = message,
        confirmText = stringResource(R.string.common_yes),
        onConfirm = {
            navController.navigate(MainTab.readerPosition(documentId, versionId)) {
                popUpTo("library") {
                    inclusive = false
                }
            }
        },
        dismissText = stringResource(R.string.common_cancel),
        onDismiss = onDismiss,
    )
}
