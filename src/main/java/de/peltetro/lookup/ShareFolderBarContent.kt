package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareScreen

/**
 * Composable lambda taking a Modifier that shows the annotation folder share screen with the
 * captured navController.
 */
private class ShareFolderBarContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) : Function3<Modifier, Composer, Int, Unit> {
    // Uses the captured modifier, not the one passed in.
    @Composable
    fun content(it: Modifier): Unit {
        AnnotationFolderShareScreen(modifier = modifier, navController = navController)
    }

    override fun invoke(modifier: Modifier, composer: Composer, int: Int) {
        // Skips only when the masked bits of int equal 16 and the composer reports skipping;
        // otherwise the screen recomposes.
        if ((int and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The start and end trace events are each guarded by isTraceInProgress(), so the pair
            // stays balanced when tracing is off.
            if (isTraceInProgress()) {
                traceEventStart(
                    key = 75496656,
                    dirty1 = int,
                    dirty2 = -1,
                    info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:407)"
                )
            }
            content(modifier)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
