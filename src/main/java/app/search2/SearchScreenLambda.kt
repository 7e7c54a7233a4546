package app.search2

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Internal lambda implementations for SearchScreen.
 * Provides reusable composable components used across the search screen.
 */
internal object SearchScreenLambda {
    /**
     * Composable for a message of the Search screen.
     * Displays a message indicating that no document is downloaded.
     */
    @Composable
    fun SearchScreenContent() {
        // The text color is onSurface from MaterialTheme, so the message stays readable in both
        // light and dark color schemes.
        Text(
            text = stringResource(id = R.string.document_not_downloaded),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontDimensionResource(id = R.dimen.text_label_normal)
        )
    }
}
