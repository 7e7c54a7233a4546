/*
 * Shows a top app bar titled from a string resource, with one action: the composable held in
 * AccountAppBarSingletons.
 */
package account.widget2

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ui.common.TopAppBar
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun AccountAppBar() {

    TopAppBar(

        title = stringResource(R.string.title_account),

        actions = listOf(AccountAppBarSingletons.accountSwitchContent)
    )
}
