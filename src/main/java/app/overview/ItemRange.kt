package app.overview

/**
 * One entry of a tab's menu: its icon and title resources.
 */
interface ItemRange {
    val iconRes: Int
    val titleRes: Int
}
