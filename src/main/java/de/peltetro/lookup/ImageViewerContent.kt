/*
 * Shows the image viewer for the URL carried in the back-stack entry's string argument named url.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.reader.image.ImageViewer

class ImageViewerContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun content(
        it: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ): Unit {
        // Both !! operators throw if the entry has no arguments or no url string, so the route
        // must declare and fill that argument.
        ImageViewer(
            modifier,
            navController,
            backStackEntry.arguments!!.getString("url")!!
        )
    }
}
