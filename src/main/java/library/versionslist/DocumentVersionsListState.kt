package library.versionslist

import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.filter.LibraryItem

/**
 * Bildet den Datenzustand der Dokument-Versionsliste (einer [LibraryItem]) ab,
 * optional bereits auf Druckerei-Versionen gefiltert und sortiert.
 *
 * @property libraryItem das dargestellte [LibraryItem]
 * @property printShopOnly ob nur Druckerei-Versionen in [items] enthalten sind
 */
public data class DocumentVersionsListState(
    val libraryItem: LibraryItem,
    val printShopOnly: Boolean,
) {

    /** Versionsliste absteigend nach Versions-ID sortiert, ggf. auf Druckerei-Versionen gefiltert. */
    public val items: List<DocumentVersion> = run {
        // Sorting happens before filtering, so the print-shop list keeps the same descending
        // order. items is computed once, when the state is constructed.
        val sorted: List<DocumentVersion> = libraryItem.versions.sortedWith(VersionComparator())
        // When the flag is set and no version is a print-shop version, items is empty.
        if (printShopOnly) sorted.filter { it.printShop } else sorted
    }
    
    /** Titel des Dokuments, vorberechnet für die Anzeige. */
    public val title: String = libraryItem.document.title
    
    /** true, sobald [libraryItem] mindestens eine heruntergeladene Version enthält. */
    public val hasDownloadedVersions: Boolean =
        libraryItem.versions.any { it.loadingStatus == ExtendedLoadingStatus.Loaded }
    
    //region version comparator
    private class VersionComparator : Comparator<DocumentVersion> {
        /**
         * The arguments are swapped so higher versionId sorts first. For example, ids 1, 3, 2
         * become 3, 2, 1. compareValues treats null as smaller.
         */
        override fun compare(o1: DocumentVersion, o2: DocumentVersion): Int {
            return compareValues(o2.id, o1.id)
        }
    }
    //endregion version comparator
}
