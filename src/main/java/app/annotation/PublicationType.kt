package app.annotation

enum class PublicationType {
    LBW,
    NEWSPAPER,
    JOURNAL,
    BOOK,
    CATALOG,
    PROSPECT,
    MANUAL;

    /**
     * Only LBW and BOOK count as books; every other type, including MANUAL, does not.
     */
    /** Every type is read from pages downloaded from the server. */
    val isDownloadable: Boolean get() = true

    val isBook: Boolean
        get() = this == LBW || this == BOOK
}
