/*
 * Holds the create-category form's title, an in-progress flag and an optional pending result.
 */
package app.createcategory

import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryResult

data class CreateCategoryState(
    val categoryTitle: String = "",
    val inProgress: Boolean = false,
    val event: CreateCategoryResult? = null,
)
