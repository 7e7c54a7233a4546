/*
 * A document version record extended with its page list, which derives a DocumentVersion from
 * every other constructor field.
 */
package app.annotation

data class DocumentVersionExtended(
    val id: Long,
    val documentId: Long,
    val revision: Int,
    val own: Boolean,
    val hasProduct: Boolean,
    val concurrentOnly: Boolean,
    val title: String,
    val titleShort: String,
    val subtitle: String?,
    val description: String?,
    val extension: String?,
    val edition: String?,
    val editionShort: String,
    val authors: String?,
    val isbn: String?,
    val shopUrl: String?,
    val trial: Boolean,
    val toSale: Boolean,
    val pod: Boolean,
    val numberOfPages: Long,
    val pdfSize: Long?,
    val trialPdfSize: Long?,
    val printShop: Boolean,
    val publisherName: String,
    val language: String,
    val series: String?,
    val type: PublicationType,
    val isFavorite: Boolean,
    val coverLoadingStatus: LoadState,
    val loadingStatus: ExtendedLoadingStatus,
    val lastPage: Int,
    val pages: List<PageInfo>
) {
    /**
     * Arguments are positional, so their order must match DocumentVersion's parameters. Being a
     * body property, it is left out of equals, hashCode and toString, and copy rebuilds it from
     * the new values.
     */
    val versionData = DocumentVersion(
        id,
        documentId,
        revision,
        own,
        hasProduct,
        concurrentOnly,
        title,
        titleShort,
        subtitle,
        description,
        extension,
        edition,
        editionShort,
        authors,
        isbn,
        shopUrl,
        trial,
        toSale,
        pod,
        numberOfPages,
        pdfSize,
        trialPdfSize,
        printShop,
        publisherName,
        language,
        series,
        type,
        isFavorite,
        coverLoadingStatus,
        loadingStatus,
        lastPage
    )
}
