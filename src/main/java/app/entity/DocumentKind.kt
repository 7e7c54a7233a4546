/*
 * Lists the stored document kinds and maps each one to the PublicationType constant with the same
 * name.
 */
package app.entity

import app.annotation.PublicationType

enum class DocumentKind {
    LBW,
    NEWSPAPER,
    JOURNAL,
    BOOK,
    CATALOG,
    PROSPECT,
    MANUAL;

    /**
     * This when is exhaustive, so a new constant won't compile until it gets a branch.
     */
    fun toLibraryType() = when (this) {
        LBW -> PublicationType.LBW
        NEWSPAPER -> PublicationType.NEWSPAPER
        JOURNAL -> PublicationType.JOURNAL
        BOOK -> PublicationType.BOOK
        CATALOG -> PublicationType.CATALOG
        PROSPECT -> PublicationType.PROSPECT
        MANUAL -> PublicationType.MANUAL
    }
}
