package app.overview

/**
 * Exposes the entries of a tab's menu and runs the chosen one.
 */
interface ItemListHolder {
    val items: List<ItemRange>
    fun scrollTo(item: ItemRange)
}
