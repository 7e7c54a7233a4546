/*
 * Provides two fixed icon composables, an info glyph and a delete glyph, both sized by the shared
 * common icon dimension and given no content description. Because they are vals on an object,
 * every caller reuses the same lambda instances.
 */
package app.library.downloads

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

internal object ComposableSingletons {
    /**
     * Tinted with the theme's onSurface color, while the delete icon below sets no tint and keeps
     * the Icon default.
     */
    val infoIconComposable: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_info),
            modifier = Modifier.size(dimensionResource(id = R.dimen.common_icon_size)),
            tint = MaterialTheme.colorScheme.onSurface,
            contentDescription = null,
        )
    }

    val deleteIconComposable: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_delete),
            modifier = Modifier.size(dimensionResource(id = R.dimen.common_icon_size)),
            contentDescription = null,
        )
    }

}
