/*
 * Provides one composable lambda that ignores its BoxScope receiver and shows an HtmlWidget at
 * full width, loading the URL taken from a string resource with fitToScreen turned off.
 */
package app.search.help

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import ui.common.HtmlWidget
import androidx.compose.foundation.layout.BoxScope
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.ui.res.stringResource

object SearchHelpComposables {
    val searchHelpLambda = @Composable { _: BoxScope ->
        HtmlWidget(
            modifier = Modifier.fillMaxWidth(),
            url = stringResource(R.string.internal_search_help_url),
            fitToScreen = false
        )
    }
}
