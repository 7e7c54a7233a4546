/*
 * Opens the PDF screen with a title and URI read from the back stack entry's arguments.
 */
package de.peltetro.lookup

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import annotations.attachments.ui.PdfScreen

class ArticleHeaderContent(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val title = entry.arguments?.getString("title") ?: ""
        val uriParam = entry.arguments?.getString("uri")
        // Missing arguments fall back: the title to an empty string, and the uri to Uri.EMPTY
        // rather than a parsed value.
        val uri = if (uriParam == null) Uri.EMPTY else Uri.parse(uriParam)
        PdfScreen(title, uri, navController)
    }
}
