/*
 * Hosts a reader's content view: one of five tabs (TOC, Overview, Media, Annotations, Bookmarks)
 * fills the body, a bottom bar switches between them, and the top bar shows actions that depend on
 * the tab. All screen data comes from the ContentViewModel UI state, and nothing but an empty Box
 * is drawn while that state is null. Each tab's view model is built by an assisted factory taken
 * from the hosting activity's Hilt entry point. Each is keyed by document title and version id, so
 * recomposition reuses the same instance. Results go back to the previous back stack entry through
 * its savedStateHandle under "tabIndex" and "currentPage".
 */
package de.peltetro.lookup.ui.reader.content

import android.app.Activity
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.selectedIconBackground
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.settings.ViewMode as ListMode
import app.annotation.Document2 as Document
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.overview.ItemListHolder
import app.overview.ScrollPosition
import app.overview.OverviewMode as ViewMode
import app.annotations.data.TriState
import app.medialibrary.LoadState
import ui.common.ActionButton
import ui.common.CustomDropdownMenu
import ui.common.InfoButtonWithDropDownPopup
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.topShadow
import app.reader.annotations.AnnotationsTab
import app.reader.annotations.AnnotationsViewModel
import bookmarks.BookmarksTab
import bookmarks.BookmarksViewModel
import app.medialibrary.MediaLibraryTab
import app.medialibrary.MediaLibraryViewModel
import overview.OverviewTab
import overview.OverviewViewModel
import reader.contents.TableOfContentTab
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel
import dallevex.MediaLibraryNavigationBar
import dallevex.NavBarData
import app.entrypoint.EntryPoints
import account.widget2.HorizontalDivider
import java.text.DateFormat

/**
 * Reads the reader state lifecycle-aware and builds the scaffold only once a state is present. The
 * selected tab lives in this composable and is both shown and changed here. Top bar actions, body,
 * bottom bar widgets and the automatic switch to the media tab all read that one currentTab value.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ContentScreen(
    modifier: Modifier = Modifier,
    model: ContentViewModel = hiltViewModel(),
    navController: NavController
) {
    // Null until the view model has produced its first state; the elvis branch at the end renders
    // a bare Box for that case.
    val readerState by model.getUiState().collectAsStateLifecycleAware()

    readerState?.let { state ->
        var currentTab by rememberSaveable {
            // The initial tab is the entry at the model's stored index within the visible tab
            // list, so that index must lie inside the list or this throws. rememberSaveable runs
            // the initializer only once and keeps the tab across configuration changes, so a later
            // change of hasAnnotations does not reset it.
            mutableStateOf(ContentTab.getVisibleTabs(state.hasAnnotations)[model.getCurrentTabIndex()])
        }

        val isTablet = booleanResource(R.bool.isTablet)

        val tabTitle = stringResource(
            when (currentTab) {
                ContentTab.TOC -> R.string.reader_toc
                ContentTab.Overview -> R.string.reader_overview
                ContentTab.Media -> R.string.reader_media
                ContentTab.Annotations -> R.string.reader_annotations
                ContentTab.Bookmarks -> R.string.reader_bookmarks
            }
        )
        // On tablets the document title is appended, e.g. a tab title "Contents" and document
        // "Handbook" give "Contents: Handbook"; phones show the tab title alone.
        val currentTitle = if (isTablet) "$tabTitle: ${state.document.title}" else tabTitle

        // Hand the selected tab back to the previous screen
        LaunchedEffect(currentTab) {
            // The index is recomputed against the visible list at the time of the change; a tab
            // missing from that list yields -1.
            val tabIndex = ContentTab.getVisibleTabs(state.hasAnnotations).indexOf(currentTab)
            // Does nothing when there is no previous back stack entry, for example when this
            // screen is the start destination.
            navController.previousBackStackEntry?.savedStateHandle?.set("tabIndex", tabIndex)
        }

        // Held here rather than inside OverviewTab so the overview scroll position survives
        // switching tabs. OverviewTab reports it through the callback and receives it back. Plain
        // remember does not keep it across configuration changes.
        var scrollPosition by remember { mutableStateOf<ScrollPosition?>(null) }

        // Created before the scaffold because the media view model is shared by the top bar info
        // popup, the media tab and the bottom bar's folder navigation, whichever tab is showing.
        val mediaLibraryViewModel = mediaLibraryViewModel(
            document = state.document,
            documentVersion = state.version,
            versionLabel = model.getMediaLibraryFileInternalId()
        )

        // Also created regardless of tab: besides the Annotations tab, the bottom bar's overflow
        // menu uses this instance as its ItemListHolder.
        val annotationsViewModel = annotationsViewModel(
            document = state.document,
            version = state.version,
            pagesInfo = state.versionData,
            currentPage = model.getCurrentPage()
        )

        ScreenScaffold(
            modifier = modifier,
            topBar = {
                val actions = when (currentTab) {
                    // The button shows the icon of the layout it switches to: in LIST mode it
                    // offers TREE, otherwise LIST.
                    ContentTab.Annotations -> listOf<@Composable () -> Unit>({
                        if (state.annotationsAppearance == ListMode.LIST) {
                            ActionButton(
                                R.drawable.ic_tree,
                                onClick = { model.saveContentAnnotationsAppearance(ListMode.TREE) }
                            )
                        } else {
                            ActionButton(
                                R.drawable.ic_list,
                                onClick = { model.saveContentAnnotationsAppearance(ListMode.LIST) }
                            )
                        }
                    })
                    ContentTab.Overview -> listOf<@Composable () -> Unit>({
                        // The diff toggle appears only when the state enables it. In DIFF mode the
                        // button is drawn selected, and each press flips the mode through the
                        // model.
                        if (state.overviewModeState.displayModeToggle) {
                            when (state.overviewModeState.mode) {
                                ViewMode.ALL -> ActionButton(
                                    R.drawable.ic_changed_pages_off,
                                    onClick = { model.setOverviewMode(ViewMode.DIFF) }
                                )
                                ViewMode.DIFF -> ActionButton(
                                    R.drawable.ic_changed_pages_on,
                                    selected = true,
                                    onClick = { model.setOverviewMode(ViewMode.ALL) }
                                )
                            }
                        }
                    })
                    ContentTab.Media -> listOf<@Composable () -> Unit>({
                        // Collected with collectAsState, not the lifecycle-aware helper used for
                        // the reader state, so it keeps collecting while composed.
                        val mediaLibraryState by mediaLibraryViewModel.uiState.collectAsState()
                        val loadState = mediaLibraryState.treeState
                        // The smart cast to LoadSuccess gives access to tree.modifiedAt. During
                        // loading or on failure, no info button is shown.
                        if (loadState is LoadState.LoadSuccess) {
                            val infoExpanded = remember { mutableStateOf(false) }
                            InfoButtonWithDropDownPopup(infoExpanded) {
                                Text(
                                    text = stringResource(R.string.common_info_title),
                                    fontSize = fontDimensionResource(R.dimen.text_dropdown_info),
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_x2)))
                                // Short date style in the device's default locale, appended after
                                // the localized title with a single space.
                                val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
                                Text(
                                    text = stringResource(R.string.media_library_modification_date_title) +
                                        " " + dateFormat.format(loadState.tree.modifiedAt),
                                    fontSize = fontDimensionResource(R.dimen.text_dropdown_info)
                                )
                            }
                        }
                    })
                    else -> emptyList()
                }

                TopAppBar(
                    title = currentTitle,
                    actions = actions,
                    onNavigationClick = { navController.navigateUp() }
                )
            },
            content = {
                Column {
                    // weight(1f) lets the tab body take all height the bottom bar leaves, and
                    // Crossfade fades between tab contents when currentTab changes.
                    Crossfade(targetState = currentTab, modifier = Modifier.weight(1f), label = "") { tab ->
                        when (tab) {
                            // Choosing a TOC entry updates the model's page, hands the page to the
                            // previous screen under "currentPage" and then pops back. The handle
                            // is written before the pop so the previous entry can still be
                            // reached.
                            ContentTab.TOC -> TableOfContentTab(
                                tocViewModel(state.document, state.version)
                            ) { page ->
                                model.updateCurrentPage(page)
                                navController.previousBackStackEntry?.savedStateHandle?.set("currentPage", page)
                                navController.popBackStack()
                            }
                            ContentTab.Overview -> OverviewTab(
                                overviewViewModel(state.document, state.version, state.versionData, model.getCurrentPage()),
                                model,
                                navController,
                                { position -> scrollPosition = position },
                                scrollPosition,
                                state.overviewModeState.mode
                            )
                            ContentTab.Media -> MediaLibraryTab(navController, mediaLibraryViewModel)
                            ContentTab.Annotations -> AnnotationsTab(
                                navController,
                                annotationsViewModel,
                                state.annotationsAppearance
                            )
                            ContentTab.Bookmarks -> BookmarksTab(
                                navController,
                                bookmarksViewModel(state.document, state.version, state.versionData, model.getCurrentPage())
                            )
                        }
                    }

                    // Turns off minimum touch-target enforcement for the bottom bar so its compact
                    // icon buttons are not padded up to the minimum interactive size.
                    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                        ContentScreenBottomBar(
                            annotationsEnabled = state.hasAnnotations,
                            visible = state.mediaExists == TriState.TRUE,
                            selectedItem = currentTab,
                            onItemClick = { currentTab = it },
                            startWidget = {
                                if (currentTab == ContentTab.Annotations) {
                                    // The filter button is highlighted while an annotations filter
                                    // is active and opens the "annotationFilters" route.
                                    ActionButton(
                                        R.drawable.ic_tune,
                                        modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
                                        selected = state.isAnnotationsFilterActive,
                                        onClick = { navController.navigate("annotationFilters") }
                                    )
                                }
                            },
                            endWidget = {
                                if (currentTab == ContentTab.Annotations) {
                                    TabActionsMenuButton(annotationsViewModel)
                                }
                            },
                            mediaLibraryViewModel = mediaLibraryViewModel
                        )
                    }

                    // Switch to the media tab once media is known to be available
                    val openMediaTab = model.isMediaLibraryNavigation()
                    // Keyed on both values, so if mediaExists becomes TRUE after the first
                    // composition the effect reruns and still switches. It does not fire again
                    // while both keys stay the same, so the user can leave the media tab
                    // afterwards.
                    LaunchedEffect(openMediaTab, state.mediaExists) {
                        if (openMediaTab && state.mediaExists == TriState.TRUE) {
                            currentTab = ContentTab.Media
                        }
                    }
                }
            }
        )
    } ?: Box(modifier = modifier)
}

/**
 * Lays out the bottom area: an optional media folder navigation bar with a divider, then a row
 * with the start widget, the tab switch and the end widget. The two side boxes share the width
 * equally, which keeps the switch centred whatever the widgets contain.
 */
@Composable
fun ContentScreenBottomBar(
    annotationsEnabled: Boolean,
    visible: Boolean,
    selectedItem: ContentTab,
    onItemClick: (ContentTab) -> Unit,
    startWidget: @Composable () -> Unit,
    endWidget: @Composable () -> Unit,
    mediaLibraryViewModel: MediaLibraryViewModel,
    modifier: Modifier = Modifier
){
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.surface)
            .topShadow()
    ) {
        val mediaLibraryState by mediaLibraryViewModel.uiState.collectAsState()
        val loadState = mediaLibraryState.treeState
        // The folder path bar appears only on the Media tab, after the tree loaded successfully,
        // and while the current item list is non-empty. Its callbacks send root and folder
        // navigation back to the media view model.
        if (selectedItem == ContentTab.Media && loadState is LoadState.LoadSuccess && mediaLibraryState.items.isNotEmpty()) {
            MediaLibraryNavigationBar(
                navBarData = NavBarData(
                    mediaLibraryState.items,
                    mediaLibraryState.titleResId,
                    mediaLibraryState.iconResId,
                    { mediaLibraryViewModel.navigateToRoot() },
                    { mediaLibraryViewModel.navigateToFolder(it) }
                )
            )
            HorizontalDivider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.1f))
        }

        Row(
            modifier = modifier
                .height(dimensionResource(R.dimen.topappbar_height))
                .padding(vertical = dimensionResource(R.dimen.space_x1_5)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both side boxes get weight 1f with matching outer padding, so empty or differently
            // sized widgets never shift the central switch.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimensionResource(R.dimen.space_x3)),
                contentAlignment = Alignment.CenterStart
            ) {
                startWidget()
            }

            ContentSwitch(annotationsEnabled, visible, selectedItem, onItemClick)

            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = dimensionResource(R.dimen.space_x3)),
                contentAlignment = Alignment.CenterEnd
            ) {
                endWidget()
            }
        }
    }
}

/**
 * Shows an overflow button that opens a menu built from the holder's items; choosing an entry
 * closes the menu and asks the holder to scroll to that item. The expanded flag is local remember
 * state, so the menu closes when the button leaves composition.
 */
@Composable
fun TabActionsMenuButton(
    tabActionsProvider: ItemListHolder
) {
    val actions = tabActionsProvider.items

    val expanded = remember { mutableStateOf(false) }

    val iconModifier = Modifier.size(dimensionResource(R.dimen.common_icon_size))

    ActionButton(
        R.drawable.ic_more,
        modifier = if (expanded.value) iconModifier.selectedIconBackground() else iconModifier,
        selected = expanded.value,
        onClick = { expanded.value = true }
    )

    // The menu is composed only while expanded, so expanded is passed as a constant true.
    // Dismissing resets the flag and removes the menu.
    if(expanded.value) {
        CustomDropdownMenu(
            expanded = true,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(MaterialTheme.colors.surface.copy(alpha = 0.1f))
        ) {

            // Each entry shows the item's icon and title resources. A divider separates entries
            // but is skipped after the last one, so a single-item menu has none.
            actions.forEachIndexed { index, action ->

                DropdownMenuItem(
                    onClick = {
                        expanded.value = false
                        tabActionsProvider.scrollTo(action)
                    }
                ) {
                    Icon(
                        painter = painterResource(action.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
                        tint = MaterialTheme.colors.onSurface
                    )
                    Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x2)))
                    Text(
                        text = stringResource(action.titleRes),
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = fontDimensionResource(R.dimen.text_label_small)
                    )
                }

                if(index != actions.lastIndex)
                    Divider(color = MaterialTheme.colors.primary.copy(alpha = 0.5f))
            }
        }
    }
}

/**
 * Gets the assisted factory from the activity's Hilt entry point; the cast fails if LocalContext
 * is not an Activity. viewModel with a key returns the existing instance for that key in the
 * current ViewModelStoreOwner. The factory arguments, including the current page, therefore take
 * effect only when the instance is first created.
 */
@Composable
fun annotationsViewModel(
    document: Document,
    version: DocumentVersionExtended,
    pagesInfo: DocumentVersionData?,
    currentPage: Int
): AnnotationsViewModel {

    val viewModelFactory = EntryPoints.fromActivity(
        LocalContext.current as Activity,
        MainActivity.EntryPoint::class.java
    ).annotationsFactory()

    val viewModel: AnnotationsViewModel = viewModel(
        key = "annotations: ${document.title}, ${version.id}",
        factory = AnnotationsViewModel.provideFactory(
            assistedFactory = viewModelFactory,
            document = document,
            version = version,
            group = pagesInfo,
            page = currentPage
        )
    )

    return viewModel
}

/**
 * Same pattern as the annotations helper, with a "bookmark:" key. The reader position and initial
 * page are handed over only when the instance is first created.
 */
@Composable
fun bookmarksViewModel(
    document: Document,
    version: DocumentVersionExtended,
    pagesInfo: DocumentVersionData?,
    currentPage: Int
): BookmarksViewModel {

    val viewModelFactory = EntryPoints.fromActivity(
        LocalContext.current as Activity,
        MainActivity.EntryPoint::class.java
    ).bookmarksFactory()

    val viewModel: BookmarksViewModel = viewModel(
        key = "bookmark: ${document.title}, ${version.id}",
        factory = BookmarksViewModel.provideFactory(
            assistedFactory = viewModelFactory,
            document = document,
            version = version,
            readerPosition = pagesInfo,
            initialPage = currentPage
        )
    )

    return viewModel
}

/**
 * Builds the media library view model for the document and version. The label from the content
 * model is passed on as the folder path, and the key ignores it, so an existing instance keeps its
 * first folder path.
 */
@Composable
fun mediaLibraryViewModel(
    document: Document,
    documentVersion: DocumentVersionExtended,
    versionLabel: String?
): MediaLibraryViewModel {

    val viewModelFactory = EntryPoints.fromActivity(
        LocalContext.current as Activity,
        MainActivity.EntryPoint::class.java
    ).mediaLibraryFactory()

    val viewModel: MediaLibraryViewModel = viewModel(
        key = "media: ${document.title}, ${documentVersion.id}",
        factory = MediaLibraryViewModel.provideFactory(
            assistedFactory = viewModelFactory,
            document = document,
            version = documentVersion,
            folderPath = versionLabel
        )
    )

    return viewModel
}

/**
 * Unlike the other helpers, the key includes currentPage. Each page therefore gets its own
 * overview view model, built with that page and the anchor data.
 */
@Composable
fun overviewViewModel(
    document: Document,
    documentVersion: DocumentVersionExtended,
    pagesInfo: DocumentVersionData?,
    currentPage: Int
): OverviewViewModel {

    val viewModelFactory =
        EntryPoints.fromActivity(
            LocalContext.current as Activity,
            MainActivity.EntryPoint::class.java
        ).overviewFactory()

    val viewModel: OverviewViewModel = viewModel(
        key = "overview: ${document.title}, ${documentVersion.id}, $currentPage",
        factory = OverviewViewModel.provideFactory(
            assistedFactory = viewModelFactory,
            document = document,
            version = documentVersion,
            anchor = pagesInfo,
            currentPage = currentPage
        )
    )

    return viewModel
}

/**
 * Needs only the document and version, so the key is title plus version id and one instance serves
 * every page.
 */
@Composable
fun tocViewModel(
    document: Document,
    documentVersion: DocumentVersionExtended
): TableOfContentViewModel {

    val viewModelFactory =
        EntryPoints.fromActivity(
            LocalContext.current as Activity,
            MainActivity.EntryPoint::class.java
        ).tocFactory()

    val viewModel: TableOfContentViewModel = viewModel(
        key = "toc: ${document.title}, ${documentVersion.id}",
        factory = TableOfContentViewModel.provideFactory(
            factory = viewModelFactory,
            document = document,
            documentVersion = documentVersion
        )
    )

    return viewModel
}
