/*
 * Loads a version row together with all PageToVersionEntity rows sharing its versionId. It
 * flattens them into one DocumentVersionExtended model that carries the version's fields plus its
 * ordered page list.
 */
package app.entity

import androidx.room.Embedded
import androidx.room.Relation
import app.annotation.DocumentVersionExtended

data class VersionWithPagesEntity(
    @Embedded
    val version: VersionEntity,
    @Relation(
        parentColumn = "versionId",
        entityColumn = "versionId"
    )
    val pages: List<PageToVersionEntity>
) {
    /**
     * Uses the same field mapping as VersionEntity.toDto, including the toLibraryType conversion,
     * so both mappers must change together. The pages go through sortedPages before mapping to
     * their info, so a version with pages numbered 3, 1, 2 yields them as 1, 2, 3. An empty page
     * list yields an empty list.
     */
    fun toDto(): DocumentVersionExtended = DocumentVersionExtended(
        id = version.versionId,
        documentId = version.documentId,
        revision = version.revision,
        own = version.own,
        hasProduct = version.hasProduct,
        concurrentOnly = version.concurrentOnly,
        title = version.title,
        titleShort = version.titleShort,
        subtitle = version.subtitle,
        description = version.description,
        extension = version.extension,
        edition = version.edition,
        editionShort = version.editionShort,
        authors = version.authors,
        isbn = version.isbn,
        shopUrl = version.shopUrl,
        trial = version.trial,
        toSale = version.toSale,
        pod = version.pod,
        numberOfPages = version.numberOfPages,
        pdfSize = version.pdfSize,
        trialPdfSize = version.trialPdfSize,
        printShop = version.printShop,
        publisherName = version.publisherName,
        language = version.language,
        series = version.series,
        type = version.type.toLibraryType(),
        isFavorite = version.isFavorite,
        coverLoadingStatus = version.coverLoadingStatus,
        loadingStatus = version.loadingStatus,
        lastPage = version.lastPage,
        pages = sortedPages.map { it.info }
    )
}
