/*
 * Reports the outcome of creating a category: saved, or failed with its error.
 */
package de.peltetro.lookup.ui.main.menu.categories.create

import app.api.ApplicationError

sealed class CreateCategoryResult {
    object Saved : CreateCategoryResult()
    data class Error(val error: ApplicationError) : CreateCategoryResult()
}
