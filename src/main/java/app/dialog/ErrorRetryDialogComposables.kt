package app.dialog

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Shared composables of the error-retry dialog.
 */
object ErrorRetryDialogComposables {
    /**
     * Default content for the error-retry dialog.
     */
    val errorRetryContent: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.error_common),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontDimensionResource(R.dimen.text_dialog),
        )
    }
}
