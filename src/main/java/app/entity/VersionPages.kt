/*
 * Sorts a version's pages by ascending number; sortedBy is stable, so equal numbers keep query
 * order.
 */
package app.entity

val VersionWithPagesEntity.sortedPages: List<PageToVersionEntity>
    get() = pages.sortedBy { it.number }
