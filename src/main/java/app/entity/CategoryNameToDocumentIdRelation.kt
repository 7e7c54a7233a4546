/*
 * Pairs a category name with a document id, which may be null.
 */
package app.entity

data class CategoryNameToDocumentIdRelation(
    val categoryName: String,
    val documentId: Long?
)
