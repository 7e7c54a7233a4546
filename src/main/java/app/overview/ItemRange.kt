package app.overview

/**
 * A start and end position describing one entry's extent.
 */
interface ItemRange {
    val start: Int
    val end: Int
}
