/*
 * Holds one shared composable lambda that renders the delete-all confirmation text, so a dialog
 * can reuse it as its content.
 */
package library.versionslist

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

public object DocumentVersionsListSingletons {
    /**
     * Takes its text size from a dimension resource and its colour from the current MaterialTheme
     * onBackground colour.
     */
    internal val deleteAllConfirmationContent: @Composable () -> Unit = {
        val textSize: TextUnit = fontDimensionResource(R.dimen.text_dialog)
        Text(
            text = stringResource(R.string.publication_details_delete_all_confirmation),
            color = MaterialTheme.colors.onBackground,
            fontSize = textSize,
        )
    }

}
