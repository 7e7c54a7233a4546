/*
 * Hosts the video viewer in a navigation destination, taking the video address from the "url"
 * argument of the back-stack entry.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.media.video.VideoViewer

class NavVideoPlayerWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, backStackEntry: NavBackStackEntry) {
        // Precondition: the entry must carry arguments holding a non-null "url" string. Otherwise
        // either !! operator throws NullPointerException during composition.
        VideoViewer(
            modifier = modifier,
            navController = navController,
            url = backStackEntry.arguments!!.getString("url")!!,
        )
    }
}
