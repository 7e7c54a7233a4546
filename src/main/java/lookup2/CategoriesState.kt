/*
 * Holds one snapshot of the categories screen: the categories, an optional error and the optional
 * ids of categories attached to the current document, compared by value across all three fields.
 */
package lookup2

import app.annotation.Category2
import app.api.ApplicationError

class CategoriesState(
    val categories: List<Category2>,
    val error: ApplicationError?,
    val documentCategoriesIds: List<Long>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoriesState) return false

        if (categories != other.categories) return false
        if (error != other.error) return false
        if (documentCategoriesIds != other.documentCategoriesIds) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categories.hashCode()
        // The field hashes are combined with the multiplier 31, using 0 for a null error or id
        // list, so equal states always hash alike.
        result = 31 * result + (error?.hashCode() ?: 0)
        result = 31 * result + (documentCategoriesIds?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CategoriesState(" +
                "categories=$categories, " +
                "error=$error, " +
                "documentCategoriesIds=$documentCategoriesIds" +
                ")"
    }
}
