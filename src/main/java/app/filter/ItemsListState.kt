/*
 * Immutable snapshot of filter flags, filtered items and total item count.
 */
package app.filter

data class ItemsListState(
  val isFiltering: Boolean = false,
  val isCommonFiltersActive: Boolean = false,
  val isCategoriesFiltersActive: Boolean = false,
  val filteredItems: List<LibraryItem>? = null,
  val totalItemsCount: Int = 0
)
