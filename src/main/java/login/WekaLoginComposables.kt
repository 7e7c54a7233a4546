/*
 * Keeps one shared composable lambda that renders a top app bar titled with the account string
 * resource.
 */
package login

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ui.common.TopAppBar
import de.silkcodeapps.kohlhammer.feuerwehr.R

object WekaLoginComposables {
    val titleLambda: @Composable (() -> Unit) =
        { TopAppBar(title = stringResource(id = R.string.title_account)) }
}
