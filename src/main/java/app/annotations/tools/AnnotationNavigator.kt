package app.annotations.tools

import androidx.navigation.NavController
import app.filter.LibraryItem
import de.peltetro.lookup.MainTab

object AnnotationNavigator {

    fun openItem(
        navController: NavController,
        item: LibraryItem,
    ) {
        // Nothing happens when no version is flagged; a single flagged version opens its
        // annotation directly.
        if (item.flaggedVersions.isNotEmpty()) {
            if (item.flaggedVersions.size == 1) {
                navController.navigate(MainTab.annotationRoute(item.flaggedVersions.first().versionId))
            } else {
                // Several flagged versions open the reader at the first version with the
                // annotations overlay shown.
                navController.navigate(
                    MainTab.readerRoute(
                        initialEditionId = item.document.edition,
                        initialVersionId = item.firstVersion.versionId,
                        showAnnotationsOverlay = true,
                    ),
                )
            }
        }
    }
}
