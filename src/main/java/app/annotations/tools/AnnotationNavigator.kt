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
        // print shop page directly.
        if (item.flaggedVersions.isNotEmpty()) {
            if (item.flaggedVersions.size == 1) {
                navController.navigate(MainTab.printShop(item.flaggedVersions.first().id))
            } else {
                // Several flagged versions open the versions list showing only the print shop
                // versions.
                navController.navigate(
                    MainTab.versionsList(
                        librId = item.document.id,
                        versionPunkt = item.firstVersion.id,
                        printShopOnly = true,
                    ),
                )
            }
        }
    }
}
