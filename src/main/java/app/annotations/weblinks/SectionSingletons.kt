/*
 * Holds one shared composable lambda that draws the add icon with a null content description, so
 * accessibility services skip it.
 */
package app.annotations.weblinks

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

internal object SectionSingletons {
    val lambda1: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_add), contentDescription = null)
    }

}
