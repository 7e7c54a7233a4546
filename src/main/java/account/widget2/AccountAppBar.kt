package account.widget2

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.common.topAppBar
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun AccountAppBar() {

    // The account switch content is the only action item shown in this bar.
    topAppBar(

        title = stringResource(R.string.title_account),

        actionItems = listOf(AccountAppBarSingletons.accountSwitchContent)
    )
}
