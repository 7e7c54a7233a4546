package app.entity

/**
 * One row of categoriesToDocuments: the document [documentId] is filed under the category
 * [categoryId].
 */
data class CategoryLink(
    val categoryId: Long,
    val documentId: Long
)
