package app.overview

/**
 * Exposes the listed ranges and scrolls the view to a given one.
 */
internal interface ItemListHolder {
    val items: List<ItemRange>
    fun scrollTo(item: ItemRange)
}
