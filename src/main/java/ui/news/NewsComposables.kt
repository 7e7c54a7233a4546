/*
 * Supplies the news screen as a stored composable lambda that draws only a top app bar.
 */
package ui.news

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.TopAppBar

object NewsComposables {

    /**
     * The title is read from a string resource.
     */
    val newsScreenLambda: @Composable () -> Unit = {
        TopAppBar(
            title = stringResource(R.string.title_news),
        )
    }
}
