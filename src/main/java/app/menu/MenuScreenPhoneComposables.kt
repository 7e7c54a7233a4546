package app.menu

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.TopAppBar

/**
 * A class for containing the Phone composables in the common menu screen.
 */
internal object MenuScreenPhoneComposables {

    /**
     * Represents a simple menu title.
     */
    val titleMenuContent: @Composable () -> Unit = {
        TopAppBar(title = stringResource(R.string.title_menu))
    }
}
