/*
 * Renders an about screen: a scaffold whose top bar can navigate back through the given
 * NavController, above a column with the app logo and a version row, each followed by a divider.
 * VersionWidget lays out a label and the version text on one vertically centered row, pushed to
 * opposite ends.
 */
package ui.about

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import androidx.navigation.NavController
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.AppLogo
import ui.common.ListDivider
import ui.common.ScreenScaffold
import ui.common.TopAppBar

@Composable
fun AboutScreen(modifier: Modifier = Modifier,
                navController:NavController,
                canNavigateBack:Boolean = true) {

    ScreenScaffold(modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.menu_about),
                onNavigationClick = if(canNavigateBack) { { navController.navigateUp() }} else null) }) {

        Column {
            AppLogo()
            ListDivider()

            VersionWidget()
            ListDivider()
        }

    }
}

@Composable
fun VersionWidget() {
    Row(
        modifier = Modifier.padding(
            horizontal = dimensionResource(R.dimen.space_big), vertical = 12.dp
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.menu_about_version),
            fontSize = fontDimensionResource(R.dimen.text_list_item_title)
        )
        // A weighted spacer takes all spare width, pushing the version text against the row's end
        // edge.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = "5.2.0 (5020000)",
            fontSize = fontDimensionResource(R.dimen.text_list_item_title)
        )
    }
}
