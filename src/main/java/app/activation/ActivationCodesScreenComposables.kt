/*
 * Supplies two composable lambdas for the activation screen: a top bar titled from a string
 * resource, and a lazy-list item showing the app logo.
 */
package app.activation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.AppLogo
import ui.common.TopAppBar

object ActivationCodesScreenComposables {
    val titleContent: @Composable () -> Unit = {
        TopAppBar(
            title = stringResource(R.string.title_activation)
        )
    }

    val itemContent: @Composable LazyItemScope.() -> Unit = {
        AppLogo()
    }
}
