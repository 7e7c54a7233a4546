/*
 * Draws one library item as a card in either a grid or a list arrangement, with a cover, text
 * block and optional action row. The cover area calls onClick and the text column calls
 * onCoverClick, and only when enabled is true. Both areas share one long-press handler. For items
 * with hasTypedVersion, it plays haptic feedback and sets the local expanded flag that shows the
 * delete dropdown, and dismissing the dropdown clears that flag. The action callbacks go to
 * DocumentCardActionsWidget and onDeleteClick goes to the dropdown.
 */
package app.library.card

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import ui.common.DeleteDropdown
import ui.common.bottomShadow
import ui.common.topShadow
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.filter.LibraryItem
import theme.isDarkTheme
import account.widget2.HorizontalDivider
import androidx.compose.material3.VerticalDivider

/**
 * The opt-in is required because combinedClickable, which provides the long-press handling, is an
 * experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryCard(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    isCoverLoading: Boolean,
    onCoverClick: () -> Unit = {},
    onClick: () -> Unit = {},
    onVersionsClick: () -> Unit = {},
    onCartClick: () -> Unit = {},
    onDownloadClick: () -> Unit = {},
    onPrintClick: () -> Unit = {},
    onFavoriteClick: () -> Unit = {},
    onDeleteClick: () -> Unit = {},
    layout: LibraryLayout = LibraryLayout.LIST,
    enabled: Boolean = true,
    showActions: Boolean = true,
) {
    val hapticFeedback = LocalHapticFeedback.current
    // The flag is kept across recompositions by remember, but it is not saved across configuration
    // changes, so an open dropdown closes on recreation.
    var expanded by remember {
        mutableStateOf(false)
    }
    // Long press opens the dropdown, but only for items that support it
    val onLongClick = {
        if (libraryItem.hasTypedVersion) {
            // The else Unit branch gives both branches type Unit, so the lambda is () -> Unit and
            // can be passed directly as combinedClickable's onLongClick.
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            expanded = true
        } else Unit
    }
    // The list layout has a fixed height from a dimension resource and custom top and bottom
    // shadows, with bottom spread 3 in dark theme and 4 otherwise. The grid layout sizes its
    // height to its content and uses a standard 1.dp shadow.
    Surface(
        modifier = if (layout == LibraryLayout.LIST)
            modifier
                .topShadow(spread = 3f)
                .bottomShadow(spread = if (isDarkTheme()) 3f else 4f)
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.library_list_item_height))
        else modifier
            .shadow(1.dp, spotColor = MaterialTheme.colors.onBackground)
            .fillMaxWidth(),
        color = MaterialTheme.colors.surface
    ) {
        // Any value other than GRID, which here means LIST, takes the Row branch below.
        if (layout == LibraryLayout.GRID) {
            Column {
                // When enabled is false the modifier passes through unchanged, so the cover
                // ignores taps and long presses and the dropdown cannot be opened.
                LibraryCardCoverWidget(
                    modifier = Modifier
                        .fillMaxWidth()
                        .let { if (enabled) it.combinedClickable(onLongClick = onLongClick, onClick = onClick) else it },
                    libraryItem = libraryItem,
                    isLoading = isCoverLoading
                )
                HorizontalDivider(
                    color = MaterialTheme.colors.onBackground.copy(alpha = 0.25f)
                )
                Column(
                    modifier = Modifier
                        .let { if (enabled) it.combinedClickable(onLongClick = onLongClick, onClick = onCoverClick) else it }
                ) {
                    LibraryCardTexts(
                        modifier = Modifier.padding(
                            horizontal = dimensionResource(R.dimen.space_medium),
                            vertical = dimensionResource(R.dimen.space_small)
                        ),
                        libraryItem = libraryItem,
                        widgetType = layout
                    )
                    // When showActions is false, the texts still render and only the action row is
                    // left out.
                    if (showActions) DocumentCardActionsWidget(
                        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.space_small)),
                        libraryItem = libraryItem,
                        onVersionsClick = onVersionsClick,
                        onCartClick = onCartClick,
                        onDownloadClick = onDownloadClick,
                        onPrintClick = onPrintClick,
                        onFavoriteClick = onFavoriteClick
                    )
                }
            }
        }
        else Row {
            // In the list row the cover fills the card's fixed height, and its width comes from
            // LibraryCardCoverWidget itself.
            LibraryCardCoverWidget(
                modifier = Modifier
                    .fillMaxHeight()
                    .let { if (enabled) it.combinedClickable(onLongClick = onLongClick, onClick = onClick) else it },
                libraryItem = libraryItem,
                isLoading = isCoverLoading
            )
            VerticalDivider(
                color = MaterialTheme.colors.onBackground.copy(alpha = 0.25f)
            )
            Column(
                modifier = Modifier
                    .let { if (enabled) it.combinedClickable(onLongClick = onLongClick, onClick = onCoverClick) else it }
            ) {
                // weight(1f) gives the texts all height left over in the fixed-height row, which
                // pushes the action row to the bottom edge.
                LibraryCardTexts(
                    modifier = Modifier
                        .padding(
                            start = dimensionResource(R.dimen.space_medium),
                            end = dimensionResource(R.dimen.space_medium)
                        )
                        .weight(1f),
                    libraryItem = libraryItem,
                    widgetType = layout
                )
                if (showActions) DocumentCardActionsWidget(
                    modifier = Modifier.padding(
                        start = dimensionResource(R.dimen.space_small),
                        end = dimensionResource(R.dimen.space_medium),
                        bottom = dimensionResource(R.dimen.space_small)
                    ),
                    libraryItem = libraryItem,
                    onVersionsClick = onVersionsClick,
                    onCartClick = onCartClick,
                    onDownloadClick = onDownloadClick,
                    onPrintClick = onPrintClick,
                    onFavoriteClick = onFavoriteClick
                )
            }
        }

        // The dropdown sits inside the Surface after the layout and is shifted 40.dp horizontally.
        // It is visible only while expanded is true, and onDismiss sets the flag back to false.
        DeleteDropdown(
            expanded = expanded,
            offset = DpOffset(40.dp,0.dp),
            onDismiss = { expanded = false },
            onDeleteClick = onDeleteClick
        )
    }
}
