/*
 * Shows one library publication from the view model's state and routes each user action either to
 * the view model or to navigation. While uiState holds null, only an empty Spacer is drawn. Once a
 * state exists, an info text is built once and reused for both the share action and the info
 * section. Favorite toggling and deletion go through the view model. Reader, table of contents,
 * versions, purchase and categories are opened through the NavController, and downloads start
 * DownloadService directly.
 */
package details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.dialog.showConfirmationDialog
import app.library.grid.FavoriteButton
import app.annotations.tools.AnnotationNavigator
import dg.buildInfoText
import app.ui.widget.ButtonSection
import app.ui.widget.ContentSection
import app.ui.widget.CoverSection
import app.ui.widget.InfoSection
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.formatItemSize
import de.peltetro.lookup.ui.util.getAppLanguage
import de.peltetro.lookup.ui.util.shareText
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.TopAppBar
import java.util.Locale

/**
 * Publication Details Screen
 *
 * This is the screen when clicking on a list item.
 * This screen shows all the details as well as the options for a single publication.
 */

@Composable
fun PublicationDetailsScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: PublicationDetailsViewModel = hiltViewModel(),
) {

    // This is collected again on each emission, so the whole screen recomposes whenever the view
    // model publishes a new state.
    val state by model.uiState.collectAsStateLifecycleAware()
    // The context is captured here because the click lambdas below are not composable and cannot
    // read LocalContext themselves. They use it for sharing, size formatting and starting
    // downloads.
    val context = LocalContext.current

    // A null state means nothing has been loaded yet, so the elvis branch at the end draws a
    // Spacer with the same modifier instead of the scaffold.
    state?.let { state ->

        val appLocale = Locale(LookUpApplication.getInstance().getAppLanguage().languageCode.uppercase())
        // This text is built from the item and the app language, then passed to both the share
        // text and InfoSection, so both show the same details.
        val infoText = buildInfoText(LocalContext.current, state.libraryItem, appLocale)
        val docDescription = state.libraryItem.displayName
        // When displayName is non-null, a blank line, the content heading and the name are added
        // after the info text. For info "A" and name "B" the text is "A", an empty line, the
        // heading and "B", each ending in a newline. Without a name, only "A" and one line break
        // remain.
        val shareText = buildString {
            append(infoText)
            appendLine()
            if (docDescription != null) {
                appendLine()
                appendLine(stringResource(R.string.publication_details_content))
                appendLine(docDescription)
            }
        }

        ScreenScaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                    title = model.itemName(state.libraryItem),
                    onNavigationClick = { navController.popBackStack() },
                    actions = listOf(
                        {
                            // Clicks go straight to the view model's toggleFavorite through a
                            // method reference, so the favorite flag changes there and not in this
                            // composable.
                            FavoriteButton(
                                libraryItem = state.libraryItem, onClick = model::toggleFavorite
                            )
                        },
                        {
                            ActionButton(icon = R.drawable.ic_share,
                                onClick = { shareText(context, shareText) })
                        },
                    )
                )
            },
            content = {
                val showDeleteDialog = showConfirmationDialog(
                    message = stringResource(
                        if (state.libraryItem.hasMultipleVersions) R.string.publication_details_delete_all_confirmation
                        else R.string.publication_details_delete_confirmation
                    ),
                    onConfirm = { model::deletePublication.invoke() },
                )

                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    // Tapping the cover opens the reader only when newestTypedVersion is non-null,
                    // and otherwise does nothing. The size label is null when there is no
                    // displayVersion.
                    CoverSection(
                        coverUrl = model.formatItemTitle(state.libraryItem),
                        showTrialLabel = state.libraryItem.isSingleVersionFlagged,
                        label = state.libraryItem.displayVersion?.formatItemSize(context),
                        onClick = {
                            state.libraryItem.newestTypedVersion?.let { version ->
                                navController.navigate(
                                    MainTab.readerPosition(
                                        libraryId = state.libraryItem.document.id,
                                        versionPunkt = version.id,
                                    )
                                ) {
                                    // This pops everything above the library destination but keeps
                                    // the library itself, so leaving the reader returns to the
                                    // library rather than to this details screen.
                                    popUpTo("library") { inclusive = false }
                                }
                            }
                        })

                    // Table of contents and versions both use the first version's id. Download
                    // runs only when an active version exists. Delete only sets the dialog flag,
                    // and the confirmation dialog calls deletePublication on confirm; its message
                    // depends on hasMultipleVersions.
                    ButtonSection(
                        libraryItem = state.libraryItem,
                        hasTableOfContent = state.hasToc,
                        onTableOfContentClick = {
                            navController.navigate(
                                MainTab.libraryToc(
                                    librId = state.libraryItem.document.id,
                                    versionPunkt = state.libraryItem.firstVersion.id,
                                )
                            )
                        },
                        onDownloadClick = {
                            state.libraryItem.activeVersion?.let { version ->
                                DownloadService.start(
                                    context = context,
                                    documentId = state.libraryItem.document.id,
                                    versionId = version.id,
                                )
                            }
                        },
                        onVersionsClick = {
                            navController.navigate(
                                MainTab.versionsList(
                                    librId = state.libraryItem.document.id,
                                    versionPunkt = state.libraryItem.firstVersion.id,
                                )
                            )
                        },
                        onCartClick = {
                            navController.navigate(MainTab.purchase(state.libraryItem.firstVersion.id)) {
                                // The back-stack rule is the same as for the reader: purchase sits
                                // directly above the library, and this details screen is removed.
                                popUpTo("library") { inclusive = false }
                            }
                        },
                        onCategoriesClick = {
                            navController.navigate(
                                MainTab.libraryCategoryDetails(model.documentId)
                            )
                        },
                        onPrintClick = {
                            AnnotationNavigator.openItem(navController, state.libraryItem)
                        },
                        onDeleteClick = { showDeleteDialog.value = true },
                    )

                    // hasReadRights takes its value from the item's hasAttentionVersion flag.
                    InfoSection(
                        infoText = infoText,
                        hasReadRights = state.libraryItem.hasAttentionVersion,
                    )

                    ContentSection(libraryItem = state.libraryItem)
                }
            })
    } ?: Spacer(modifier = modifier)
}
