/*
 * Hosts the table-of-contents screen in a navigation destination. The constructor keeps a modifier
 * and the controller, and Content passes both to TableOfContentScreen whenever the destination
 * composes, so that screen navigates through the shared controller.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.search.toc.TableOfContentScreen

class NavTableOfContentsWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        TableOfContentScreen(modifier = modifier, navController = navController)
    }
}
