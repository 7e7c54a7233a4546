/*
 * Builds a vertical list of action rows for a library item's detail view, each followed by a
 * divider and shown only when the item's flags call for it. The composable keeps no state of its
 * own. It reads flags from the LibraryItem and from hasTableOfContent, and routes each row's click
 * to the callback the caller passed for that action.
 */
package app.ui.widget

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.annotation.ExtendedLoadingStatus
import app.filter.LibraryItem
import androidx.compose.material3.HorizontalDivider
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun ButtonSection(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    hasTableOfContent: Boolean,
    onTableOfContentClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onVersionsClick: () -> Unit,
    onCartClick: () -> Unit,
    onCategoriesClick: () -> Unit,
    onPrintClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    Column(modifier = modifier) {
        if (libraryItem.hasMultipleVersions) {
            RowButton(
                iconId = R.drawable.ic_layers,
                labelId = R.string.publication_details_versions,
                onClick = onVersionsClick
            )
            HorizontalDivider()
        }
        // The download row needs an active version that is not Loaded; a null activeVersion also
        // passes, because the safe call yields null, which is not Loaded. While the active version
        // is in progress, the row takes the shared spinner as its icon, and takeIf turns onClick
        // into null.
        if (libraryItem.hasActiveVersion && libraryItem.activeVersion?.loadingStatus != ExtendedLoadingStatus.Loaded) {
            RowButton(
                iconId = R.drawable.ic_download,
                icon = if (libraryItem.isActiveVersionInProgress) ComposableSingletons.buttonSectionLambda else null,
                text = stringResource(id = R.string.publication_details_download),
                onClick = onDownloadClick.takeIf { !libraryItem.isActiveVersionInProgress }
            )
            HorizontalDivider()
        }
        if (hasTableOfContent) {
            RowButton(
                iconId = R.drawable.ic_menu,
                labelId = R.string.publication_details_toc,
                onClick = onTableOfContentClick
            )
            HorizontalDivider()
        }
        if (libraryItem.isSingleVersionAvailable) {
            RowButton(
                iconId = R.drawable.ic_cart,
                labelId = R.string.publication_details_purchase,
                onClick = onCartClick,
            )
            HorizontalDivider()
        }
        // Any one condition is enough, so a single-version item with exactly one category still
        // gets the categories row.
        if (libraryItem.hasMultipleVersions || libraryItem.document.categories.size == 1 || libraryItem.hasEditions) {
            RowButton(
                iconId = R.drawable.ic_label,
                labelId = R.string.publication_details_categories,
                onClick = onCategoriesClick,
            )
            HorizontalDivider()
        }
        if (libraryItem.flaggedVersions.isNotEmpty()) {
            RowButton(
                iconId = R.drawable.ic_print,
                labelId = R.string.publication_details_pod,
                onClick = onPrintClick
            )
            HorizontalDivider()
        }
        // Delete appears only for an item without multiple versions that has a typed version.
        if (!libraryItem.hasMultipleVersions && libraryItem.hasTypedVersion) {
            RowButton(
                iconId = R.drawable.ic_delete,
                labelId = R.string.common_delete,
                onClick = onDeleteClick
            )
            HorizontalDivider()
        }
    }
}
