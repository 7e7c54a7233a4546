package app.library.card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.annotation.ExtendedLoadingStatus
import app.filter.LibraryItem
import app.library.grid.FavoriteButton
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Renders a [Row] with a list of actions that can be performed on a [LibraryItem]. It will reuse the
 * [FavoriteButton] composable to allow users to mark a [LibraryItem] as a favorite.
 *
 * The following actions are available:
 * - Download: displayed when the active version has no loading status.
 * - Progress: displayed instead of the download action while the active version is in progress.
 * - Versions: displayed when there are multiple versions, with a badge when the newest versions differ.
 * - Cart: displayed when a single version is available.
 * - Print: displayed when there are flagged versions.
 * - Favorite: always displayed at the end of the row.
 *
 * @param libraryItem The library item for which actions are rendered.
 * @param onVersionsClick The callback for when the versions icon is clicked.
 * @param onDownloadClick The callback for when the download icon is clicked.
 * @param onCartClick The callback for when the cart icon is clicked.
 * @param onPrintClick The callback for when the print icon is clicked.
 * @param onFavoriteClick The callback for when the favorite icon is clicked.
 */
@Composable
fun DocumentCardActionsWidget(
  modifier: Modifier = Modifier,
  libraryItem: LibraryItem,
  onVersionsClick: () -> Unit,
  onDownloadClick: () -> Unit,
  onCartClick: () -> Unit,
  onPrintClick: () -> Unit,
  onFavoriteClick: () -> Unit,
) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // At most one of download or progress is shown; a null active version, or one neither idle nor
    // in progress, shows neither.
    when {
      // A safe call on a null active version yields null, which never equals None, so download
      // needs an existing idle version.
      libraryItem.activeVersion?.loadingStatus == ExtendedLoadingStatus.None -> LibraryCardActionButton(
        painter = painterResource(R.drawable.ic_download),
        onClick = onDownloadClick,
      )

      libraryItem.isActiveVersionInProgress -> Box(contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
          modifier = Modifier
            .size(32.dp)
            .padding(8.dp),
          strokeWidth = 2.dp,
        )
      }
    }
    // The badge marks multiple versions whose newest entries differ.
    if (libraryItem.hasMultipleVersions) {
      LibraryCardActionButton(
        painter = painterResource(R.drawable.ic_layers),
        badged = libraryItem.hasDistinctNewestVersions,
        onClick = onVersionsClick,
      )
    }
    if (libraryItem.isSingleVersionAvailable) {
      LibraryCardActionButton(
        painter = painterResource(R.drawable.ic_cart),
        onClick = onCartClick,
      )
    }
    // Print appears only when at least one version is flagged; an empty list hides it.
    if (libraryItem.flaggedVersions.isNotEmpty()) {
      LibraryCardActionButton(
        painter = painterResource(R.drawable.ic_print),
        onClick = onPrintClick,
      )
    }
    // The weighted spacer takes the remaining width and pushes the favorite control to the end of
    // the row.
    Spacer(modifier = Modifier.weight(1f))
    FavoriteButton(
      libraryItem = libraryItem,
      onClick = onFavoriteClick,
    )
  }
}

/**
 * A 32 dp icon button that is disabled when onClick is null, with an optional error dot badge.
 */
@Composable
fun LibraryCardActionButton(
  modifier: Modifier = Modifier,
  painter: Painter,
  badged: Boolean = false,
  onClick: (() -> Unit)? = null,
) {
  // IconButton needs a non-null handler, so the empty action fills in while enabled stays false.
  IconButton(
    onClick = onClick ?: EmptyClickAction,
    modifier = modifier.size(32.dp),
    enabled = onClick != null,
  ) {
    if (badged) {
      BadgedBox(
        badge = DocumentCardActionsWidgetSingletons.badgedBoxContent,
      ) {
        // Decorative icon with no content description, sized from the shared library icon
        // dimension.
        Icon(
          painter = painter,
          contentDescription = null,
          modifier = Modifier.size(dimensionResource(R.dimen.library_item_icon_size)),
          tint = MaterialTheme.colorScheme.onSurface,
        )
      }
    } else {
      Icon(
        painter = painter,
        contentDescription = null,
        modifier = Modifier.size(dimensionResource(R.dimen.library_item_icon_size)),
        tint = MaterialTheme.colorScheme.onSurface,
      )
    }
  }
}
