/*
 * Shows the versions of one library document as a scrolling list of cards, each with a cover,
 * texts and action buttons. DocumentVersionsScreen reads nullable UI state from the view model and
 * builds the top bar, with an optional delete-all action guarded by a confirmation dialog. For
 * each version it passes VersionWidget callbacks that navigate, start a download through
 * DownloadService or call the view model. VersionWidget keeps only its own dropdown state and
 * picks its buttons from the version's loading status, ownership and the printShopOnly flag. When
 * printShopOnly is true, the cover and text area take no clicks and the print button is the only
 * action that can appear.
 */
package library.versionslist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.dialog.AppAlertDialog
import app.library.card.LibraryCardActionButton
import app.library.card.LibraryCardLabel
import app.library.card.LibraryCardTextsLayout
import app.library.card.LibraryLayout
import app.library.card.LibraryCardCoverWidget
import de.peltetro.lookup.ui.main.library.versions_list.DocumentVersionsListViewModel
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.getLocalFilePathForItem
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.ActionButton
import ui.common.bottomShadow
import ui.common.DeleteDropdown
import ui.common.topShadow
import androidx.compose.material3.VerticalDivider

/**
 * This route displays all versions of a single document.<br>
 * *
 * The composable can either display all versions of a document or only the
 * versions from the print shop.<br>
 * *
 * @param modifier The Jetpack Compose [Modifier] to be applied to this screen's container UI.<br></br>
 * @param model The ViewModel that holds all business logic and state for this screen.<br></br>
 * @param navController The Jetpack Navigation [NavController] to be used to navigate to other routes.<br></br>
 * @see DocumentVersionsListViewModel
 * *
 * @see NavController
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DocumentVersionsScreen(
    modifier: Modifier = Modifier,
    model: DocumentVersionsListViewModel = hiltViewModel(),
    navController: NavController
) {
    // The state is nullable. Until it holds a value, the top bar gets a null title and the body
    // below renders nothing.
    val versionsListState by model.getUiState().collectAsStateLifecycleAware()
    // The context is read here during composition because the download click lambda runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current

    //State to handle the Yes/No confirm dialog visibility status
    var dialogVisible by remember { mutableStateOf(false) }

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = versionsListState?.title,
                actions = if (versionsListState?.printShopOnly == false && versionsListState?.hasDownloadedVersions == true) {
                    // The action appears only when printShopOnly is exactly false and
                    // hasDownloadedVersions is exactly true, so a null state fails both checks and
                    // leaves the bar without actions. The explicit type argument gives the lambda
                    // a composable function type.
                    listOf<@Composable () -> Unit>({
                        // The button only opens the confirmation dialog. The actual deletion waits
                        // for the dialog's confirm callback.
                        ActionButton(R.drawable.ic_delete, onClick = { dialogVisible = true })
                    })
                } else {
                    emptyList()
                },
                onNavigationClick = {
                    navController.popBackStack()
                }
            )
        }) {
        // Both the list and the dialog sit inside this block. If dialogVisible is true while the
        // state is null, no dialog is shown.
        versionsListState?.let { vls ->
            val versions = vls.items
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small))
            ) {
                // Keying by version id keeps each item's remembered state, such as its dropdown,
                // attached to the same version when the list changes. animateItemPlacement also
                // relies on these keys. Ids must be unique within the list, because LazyColumn
                // rejects duplicate keys.
                items(count = versions.size,
                    key = { versions[it].id }) { index ->
                    val item = versions[index]
                    // The cover is highlighted while its cover image is still loading. A tap on a
                    // cover opens the reader only for a fully downloaded version.
                    VersionWidget(
                        version = item,
                        highlighted = item.coverLoadingStatus == LoadState.IN_PROGRESS,
                        onCoverClick = {
                            if (item.loadingStatus == ExtendedLoadingStatus.Loaded) {
                                // popUpTo("library") with inclusive false removes the entries
                                // above the library destination but keeps library itself. Back
                                // from the reader then leads to the library rather than to this
                                // list.
                                navController.navigate(
                                    MainTab.readerPosition(
                                        vls.libraryItem.document.id, item.id
                                    )
                                ) {
                                    popUpTo("library") { inclusive = false }
                                }
                            } else {
                                // For any status other than Loaded, such as None, Queued or Error,
                                // the cover tap opens the same details screen as the info area.
                                navController.navigate(
                                    MainTab.libraryDetails(
                                        vls.libraryItem.document.id, item.id
                                    )
                                )
                            }
                        },
                        onInfoClick = {
                            navController.navigate(
                                MainTab.libraryDetails(
                                    vls.libraryItem.document.id, item.id
                                )
                            )
                        },
                        onDownloadClick = {
                            DownloadService.start(
                                context, vls.libraryItem.document.id, item.id
                            )
                        },
                        onCartClick = {
                            navController.navigate(MainTab.purchase(item.id)) {
                                // This trims the back stack the same way the reader navigation
                                // does before the purchase screen opens.
                                popUpTo("library") { inclusive = false }
                            }
                        },
                        onPrintClick = { navController.navigate(MainTab.printShop(item.id)) },
                        onFavoriteClick = { model.toggleFavorite(item) },
                        onDeleteClick = { model.deleteVersion(vls.libraryItem.document.id, item.id) },
                        printShopOnly = vls.printShopOnly,
                        modifier = Modifier
                            .topShadow(spread = 3.0f)
                            .bottomShadow(spread = if (isSystemInDarkTheme()) 3.0f else 4.0f)
                            .fillMaxWidth()
                            .height(dimensionResource(R.dimen.versions_list_item_height))
                            .animateItemPlacement()
                    )
                }
            }
            // dialogVisible comes from remember rather than rememberSaveable, so an open dialog is
            // lost when the composition is recreated.
            if (dialogVisible) {
                // Confirming deletes every downloaded version through the view model, then hides
                // the dialog. Dismissing only hides it.
                AppAlertDialog(
                    confirmText = stringResource(R.string.common_yes),
                    dismissText = stringResource(R.string.common_cancel),
                    onConfirm = {
                        model.deleteAllDownloadedVersions()
                        dialogVisible = false
                    },
                    onDismiss = {
                        dialogVisible = false
                    }
                ) {
                    Text(text = stringResource(R.string.library_versions_delete_all_message))
                }
            }
        }
    }
}

/**
 * Draws one version card as a row: the cover, a divider, then a column of texts above a row of
 * action buttons, plus a delete dropdown. All actions are hoisted to the caller. The widget owns
 * only whether its dropdown is expanded.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VersionWidget(
    version: DocumentVersion,
    highlighted: Boolean,
    onCoverClick: () -> Unit,
    onInfoClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onCartClick: () -> Unit,
    onPrintClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onDeleteClick: () -> Unit,
    printShopOnly: Boolean,
    modifier: Modifier = Modifier
) {
    // Haptic feedback is captured here so the long-click lambda can use it outside composition.
    val hapticFeedback = LocalHapticFeedback.current
    // This state is remembered per list item, and the item is keyed by version id, so an open menu
    // stays with its version.
    var deleteDropdownExpanded by remember { mutableStateOf(false) }
    // A null subtitle is passed on as an empty string rather than as null.
    val title = LibraryCardLabel(version.subtitle ?: "", 3)
    // The full edition wins unless it is null or blank. For example, edition "  " with
    // editionShort "3." yields "3.". If both are missing, edition is null.
    val edition = if (!version.edition.isNullOrBlank()) version.edition else version.editionShort

    // A long press on a downloaded version opens the delete menu
    val onLongClick = {
        if (version.loadingStatus == ExtendedLoadingStatus.Loaded) {
            // The long press is ignored, with no vibration, unless the version is Loaded. Delete
            // is therefore only offered for downloaded content.
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            deleteDropdownExpanded = true
        }
    }

    Row(
        modifier = modifier.background(MaterialTheme.colorScheme.surface)
    ) {
        val coverModifier = Modifier.fillMaxHeight()
        // The arguments are positional: the modifier, the local file path, the version, the trial
        // flag and the highlight. In print-shop mode the cover gets no click handlers, a null
        // version and a false trial flag.
        LibraryCardCoverWidget(
            if (!printShopOnly) coverModifier.combinedClickable(onLongClick = onLongClick, onClick = onCoverClick) else coverModifier,
            getLocalFilePathForItem(version),
            if (printShopOnly) null else version,
            !printShopOnly && version.trialOnly,
            highlighted
        )

        // The divider uses the onSurface colour at 25% alpha, so it stays faint on the surface
        // background in both themes.
        VerticalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f))
        // The text area shares the cover's long press, but a tap opens the details screen instead
        // of the reader.
        Column(
            modifier = if (printShopOnly) Modifier else Modifier.combinedClickable(onLongClick = onLongClick, onClick = onInfoClick)
        ) {
            // weight(1f) lets the texts take the remaining height, which pushes the action row to
            // the bottom of the card. pages and subtitle are always null in this list.
            LibraryCardTextsLayout(
                Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.space_medium),
                        end = dimensionResource(id = R.dimen.space_medium)
                    )
                    .weight(1f),
                title = version.title,
                authors = version.authors,
                edition = edition,
                pages = null,
                label = title,
                subtitle = null,
                widgetType = LibraryLayout.LIST
            )
            // The action row has a smaller start padding than end padding.
            Row(
                modifier = Modifier.padding(
                    start = dimensionResource(id = R.dimen.space_small),
                    end = dimensionResource(id = R.dimen.space_medium),
                    bottom = dimensionResource(id = R.dimen.space_small)
                )
            ) {
                // The download, cart and favorite controls are skipped entirely in print-shop
                // mode.
                if (!printShopOnly) {
                    // The download status is shown only for versions the user can access.
                    if (version.accessible) {
                        when (version.loadingStatus) {
                            // A failed download shows the same download button as a fresh one, so
                            // tapping it simply starts DownloadService again.
                            ExtendedLoadingStatus.None, is ExtendedLoadingStatus.Error -> {
                                LibraryCardActionButton(
                                    painter = painterResource(id = R.drawable.ic_download),
                                    onClick = onDownloadClick
                                )
                            }
                            // Running, queued and paused downloads are shown with the same
                            // spinner.
                            ExtendedLoadingStatus.InProgress, ExtendedLoadingStatus.Queued, ExtendedLoadingStatus.Paused -> {
                                // The spinner is indeterminate. With a 32dp size and 8dp padding
                                // on each side, the ring itself is 16dp.
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(32.dp)
                                        .padding(8.dp), strokeWidth = 2.dp
                                )

                            }
                            // A downloaded version shows no download control, and any other status
                            // also falls through to nothing.
                            ExtendedLoadingStatus.Loaded -> { /* none */
                            }
                            else -> {
                            }
                        }
                    }
                    // The cart button appears only for versions the user does not own that also
                    // have a product to buy.
                    if (!version.own) {
                        if (version.hasProduct) {
                            LibraryCardActionButton(
                                painter = painterResource(id = R.drawable.ic_cart), onClick = onCartClick
                            )
                        }
                    }
                }
                // This check ignores printShopOnly, which makes print the only button that can
                // appear in print-shop mode.
                if (version.printShop) {
                    LibraryCardActionButton(
                        painter = painterResource(id = R.drawable.ic_print), onClick = onPrintClick
                    )
                }
                // The spacer takes the free width, pushing the favorite star to the end of the
                // row.
                Spacer(modifier = Modifier.weight(1f))
                if (!printShopOnly) {
                    // The star follows isFavorite from the version passed in. A tap only asks the
                    // view model to toggle it, so the icon changes once the new state arrives.
                    LibraryCardActionButton(
                        painter = painterResource(
                            id = if (version.isFavorite) R.drawable.ic_star_filled else R.drawable.ic_star_unfilled
                        ), onClick = onFavoriteClick
                    )
                }
            }
        }

        // The dropdown opens 40dp to the right. It closes through onDismiss, and choosing delete
        // forwards to the caller, which deletes this single version.
        DeleteDropdown(
            expanded = deleteDropdownExpanded,
            offset = DpOffset(40.dp, 0.dp),
            onDismiss = { deleteDropdownExpanded = false },
            onDeleteClick = { onDeleteClick() }
        )
    }
}
