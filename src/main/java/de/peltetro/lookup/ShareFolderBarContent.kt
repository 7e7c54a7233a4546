/*
 * Shows the annotation folder share screen with the modifier and navController captured at
 * construction.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareScreen

class ShareFolderBarContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    // Uses the captured modifier, not the one passed in.
    @Composable
    fun content(it: Modifier): Unit {
        // Any modifier the caller passes is dropped, so layout changes for this screen must go
        // through the constructor.
        AnnotationFolderShareScreen(modifier = modifier, navController = navController)
    }
}
