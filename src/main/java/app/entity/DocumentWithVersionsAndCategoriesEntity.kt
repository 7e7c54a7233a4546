/*
 * Reads a document together with its versions and category links, then flattens them into one
 * Document2. Room fills versions by matching each version's document_id to the document's
 * remote_id column, which holds the document id.
 */
package app.entity

import androidx.room.Embedded
import androidx.room.Relation
import app.annotation.Document2

data class DocumentWithVersionsAndCategoriesEntity(
    @Embedded
    val document: DocumentEntity,
    @Relation(
        entity = VersionEntity::class,
        parentColumn = "remote_id",
        entityColumn = "document_id"
    )
    val versions: List<VersionEntity>,
    val categories: List<CategoryLink>
) {

    /**
     * categories keeps the order of the categories list, and versions are mapped one by one in
     * the order Room returns them.
     */
    fun toDto() = Document2(
        id = document.id,
        revision = document.revision,
        orderliness = document.orderliness,
        categories = categories.map { it.categoryId },
        hasProduct = document.hasProduct,
        notificationTime = document.notificationTime,
        title = document.title,
        titleShort = document.titleShort,
        publisherName = document.publisherName,
        description = document.description,
        authors = document.authors,
        isbn = document.isbn,
        type = document.type.toLibraryType(),
        language = document.language,
        series = document.series,
        subtitle = document.subtitle,
        extension = document.extension,
        archive = document.archive,
        archiveName = document.archiveName,
        shopUrl = document.shopUrl,
        singleCover = document.singleCover,
        coverLoadingStatus = document.coverLoadingStatus,
        versions = versions.map { it.toDto() }
    )
}
