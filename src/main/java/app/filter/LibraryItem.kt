/*
 * Wraps a document with the versions it shows and derives the version picks and flags the library
 * reads, all computed once at construction. create chooses the version list, init rejects an empty
 * one so that first() and the !! below hold, and compareTo defines the sort order.
 */
package app.filter

import app.annotation.Document2
import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotation.ExtendedLoadingStatus.InProgress
import app.annotation.ExtendedLoadingStatus.Loaded
import app.annotation.ExtendedLoadingStatus.Paused

data class LibraryItem(
  val document: Document2,
  val versions: List<DocumentVersion>
) : Comparable<LibraryItem> {
  companion object {
    fun create(document: Document2, primaryVersion: DocumentVersion): LibraryItem {
      // Journal entries show only the given primary version; other documents show all their
      // versions.
      val versions = if (document.isJournalEntry) {
        listOf(primaryVersion)
      } else {
        document.versions
      }

      return LibraryItem(
        document = document,
        versions = versions
      )
    }
  }

  init {
    require(versions.isNotEmpty()) {
      "LibraryItem must contain at least one DocumentVersion."
    }
  }

  val hasEditions = document.isJournalEntry
  val hasMultipleVersions = versions.size > 1

  val firstVersion: DocumentVersion = versions.first()

  /**
   * The comparator sorts by id descending, so this is the highest-id accessible version, or null
   * if none is accessible.
   */
  val activeVersion: DocumentVersion? = versions
    .sortedWith(VersionTimestampComparator())
    .firstOrNull { it.accessible }

  val displayVersion: DocumentVersion? = if (!hasMultipleVersions) firstVersion else activeVersion

  val newestVersion: DocumentVersion = versions.maxByOrNull { it.id }!!

  val newestTypedVersion: DocumentVersion? = versions
    .filter { it.loadingStatus == Loaded }
    .maxByOrNull { it.id }

  /**
   * Also true when no version is Loaded, because newestTypedVersion is then null and so differs
   * from newestVersion.
   */
  val hasDistinctNewestVersions = hasMultipleVersions && newestVersion != newestTypedVersion

  val hasActiveVersion = activeVersion != null

  /**
   * A null activeVersion gives a null status, so this is false.
   */
  val isActiveVersionInProgress: Boolean = activeVersion?.loadingStatus.let {
    it == InProgress
        || it == ExtendedLoadingStatus.Queued
        || it == Paused
        || it is ExtendedLoadingStatus.Error
  }

  val hasTypedVersion = versions.any { it.loadingStatus == Loaded }

  val flaggedVersions = versions.filter { it.printShop }
  val displayName = if (hasMultipleVersions) document.description else firstVersion.description

  val isSingleVersionFlagged: Boolean = !hasMultipleVersions && firstVersion.trialOnly
  val hasAttentionVersion: Boolean = versions.any { it.own || it.trial }

  /**
   * For example, document 7 with first version 3 gives "7-3".
   */
  val displayId = if (hasEditions) "${document.id}-${firstVersion.id}" else document.id.toString()

  // Evaluated on each access: single version that is downloadable and not owned yet
  val isSingleVersionAvailable: Boolean
    get() = !hasMultipleVersions && firstVersion.toSale && !firstVersion.own

  /**
   * The result is negated, so items sort by orderliness ascending, then by document id descending,
   * then by first version id descending for edition items. For example, orderliness 1 sorts before
   * orderliness 2.
   */
  override fun compareTo(other: LibraryItem): Int = -compareValuesBy(
    this,
    other,
    { -it.document.orderliness },
    { it.document.id },
    {
      if (it.hasEditions) {
        it.firstVersion.id
      } else {
        0
      }
    }
  )

  class VersionTimestampComparator : Comparator<DocumentVersion> {
    override fun compare(a: DocumentVersion?, b: DocumentVersion?): Int {
      return b!!.id.compareTo(a!!.id)
    }
  }
}
