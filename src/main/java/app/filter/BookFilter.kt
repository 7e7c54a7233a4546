/*
 * Turns Document2 records into LibraryItem entries and prepares them for display. groupDocuments
 * builds the items, and filterItems then narrows them by status filter, format, categories and
 * search text before sorting. The LibraryItem helpers take each display value from firstVersion
 * when hasEditions is true and from the document otherwise. No state is shared between calls.
 */
package app.filter

import app.annotation.Document2
import app.annotation.DocumentFormat
import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.annotation.PublicationType
import app.settings.LibraryFilterPreferences
import app.settings.LibrarySort
import app.settings.ListFilter
import de.peltetro.lookup.ui.util.getLocalFilePath
import de.peltetro.lookup.ui.util.getLocalFilePathForItem

/**
 * Wendet Benutzereinstellungen (Sortierung, Filter) auf eine Liste von Büchern an.
 */
fun filterItems(
    items: List<LibraryItem>,
    filterPrefs: LibraryFilterPreferences,
    filterQuery: String
): List<LibraryItem> {
    // The filters run in sequence, so an item survives only if it passes every stage; sorting runs
    // last, on the reduced list only.
    return items
        .filter { versionedItem ->
            when (filterPrefs.filter) {
                ListFilter.ALL -> true
                // An item counts as downloaded when at least one of its versions is Loaded, not
                // all of them.
                ListFilter.DOWNLOADED ->
                    versionedItem.versions.any { it.loadingStatus == ExtendedLoadingStatus.Loaded }
                ListFilter.AVAILABLE ->
                    versionedItem.versions.any { it.own }
                ListFilter.FAVORITES ->
                    versionedItem.versions.any { it.isFavorite }
            }
        }
        .filter { versionedItem ->
            filterPrefs.docFormats.isEmpty() ||
                    filterPrefs.docFormats.contains(DocumentFormat.PDF)
        }
        .filter { (document, _) ->
            filterPrefs.categoriesIds.isEmpty() ||
                    document.categories.intersect(filterPrefs.categoriesIds).isNotEmpty()
        }
        .filter { versionedItem ->
            versionedItem.matchesQuery(filterQuery)
        }
        .sortedWith { a, b ->
            when (filterPrefs.sort) {
                // DEFAULT relies on LibraryItem's own compareTo rather than on the title.
                LibrarySort.DEFAULT -> a.compareTo(b)
                LibrarySort.TILE_ASC -> a.getSortTitle().compareTo(b.getSortTitle(), ignoreCase = true)
                // The comparison is negated to reverse the order; ignoring case, "apple" sorts
                // before "Banana" ascending and after it descending.
                LibrarySort.TITLE_DESC -> -a.getSortTitle().compareTo(b.getSortTitle(), ignoreCase = true)
            }
        }
}

/**
 * Wandelt [Document2]-Daten in [LibraryItem]-Einträge um.
 * Zeitschriften werden in Einzelausgaben aufgeteilt,
 * alle anderen Ausgaben bleiben in einem gemeinsamen Eintrag.
 */
fun groupDocuments(
    documents: List<Document2>
): List<LibraryItem> {
    // Documents without versions are dropped, so every item has at least one version; a journal
    // entry with three versions yields three items that share the same document, each holding one
    // version.
    return documents
        .filter { it.versions.isNotEmpty() }
        .flatMap { document ->
            if (document.isJournalEntry) {
                // Für Zeitschriften wird ein Eintrag pro Ausgabe erzeugt.
                document.versions.map { v ->
                    LibraryItem(
                        document = document,
                        versions = listOf(v),
                    )
                }
            } else {
                // Normale Dokumente bleiben in einem Eintrag.
                listOf(
                    LibraryItem(
                        document = document,
                        versions = document.versions,
                    )
                )
            }
        }
}

/**
 * Checks the type alone, so a JOURNAL with singleCover or archive set still gets null here even
 * though isJournalEntry is false for it.
 */
fun Document2.getAuthorsUnlessJournal(): String? {
    if (type == PublicationType.JOURNAL) return null
    else return authors
}

/**
 * Ermittelt, ob ein Dokument als Zeitschrift behandelt wird.
 */
val Document2.isJournalEntry: Boolean
    get() = type == PublicationType.JOURNAL && !singleCover && !archive

/**
 * With editions, the key comes from the first version's local path; otherwise it comes from the
 * document's path.
 */
fun LibraryItem.getThumbnailKey(): String? {
    return if (this.hasEditions) getLocalFilePathForItem(firstVersion) else getLocalFilePath(
        document
    )
}

fun LibraryItem.getDisplayAuthors(): String? {
    return if (this.hasEditions) firstVersion.authors else document.authors
}

fun LibraryItem.getSubtitleOrNull(): String? {
    return if (this.hasEditions) firstVersion.edition else null
}

fun LibraryItem.getSortTitle(): String {
    return if (this.hasEditions) firstVersion.title else document.title
}

/**
 * Only LoadState.LOADED counts; any other cover state returns false.
 */
fun LibraryItem.isLoaded(): Boolean {
    return if (this.hasEditions) {
        this.firstVersion.coverLoadingStatus == LoadState.LOADED
    } else {
        this.document.coverLoadingStatus == LoadState.LOADED
    }
}

/**
 * Document fields are checked first and a hit returns immediately; otherwise any single version
 * with a matching field is enough. Null fields never match, and an empty query matches as soon as
 * any checked field is non-null.
 */
fun LibraryItem.matchesQuery(filterQuery: String): Boolean {
    if (this.document.anyFieldMatches(
            filterQuery,
            Document2::title,
            Document2::titleShort,
            Document2::authors,
            Document2::isbn,
            Document2::description)
    ) return true
    return this.versions.any { v ->
        v.anyFieldMatches(
            filterQuery,
            DocumentVersion::edition,
            DocumentVersion::editionShort,
            DocumentVersion::description,
            DocumentVersion::titleShort,
            DocumentVersion::subtitle,
            DocumentVersion::isbn,
            DocumentVersion::authors
        )
    }
}

/** Prüft, ob mindestens ein String-Feld dieses Objekts den Suchtext enthält (case-insensitive). */
private fun <T> T.anyFieldMatches(query: String, vararg fields: T.() -> String?): Boolean =
    fields.any { getter -> getter()?.contains(query, ignoreCase = true) == true }
