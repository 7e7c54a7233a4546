/*
 * Shows an action button whose star icon reflects how many of the item's versions are marked as
 * favorites. The click handler is passed through unchanged.
 */
package app.library.grid

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.annotation.DocumentVersion
import app.filter.LibraryItem
import app.library.card.LibraryCardActionButton
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun FavoriteButton(
	modifier: Modifier = Modifier,
	libraryItem: LibraryItem,
	onClick: () -> Unit
) {
	LibraryCardActionButton(
		modifier = modifier,
		painter = painterResource(
			id = when (libraryItem.versions.count(DocumentVersion::isFavorite)) {
				0 -> R.drawable.ic_star_unfilled
				libraryItem.versions.count() -> R.drawable.ic_star_filled
				else -> R.drawable.ic_star_half_filled
			}
		),
		onClick = onClick
	)
}
