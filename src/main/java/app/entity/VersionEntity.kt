/*
 * Holds one stored version of a document, built from two server DTOs and turned back into the
 * app's DocumentVersion model. The create function takes descriptive fields from the metadata DTO
 * and id, revision and access flags from the library DTO, then seeds the local-only state. The
 * toDto function copies every column out again. The kind field is the only one converted on the
 * way: toMaterialType when storing, toLibraryType when reading back.
 */
package app.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.remote.dto.VersionLibraryDTO
import app.remote.dto.VersionMetadataDTO
import app.remote.dto.toMaterialType

/**
 * versionId is already the primary key, so this pair is always unique. The index's use is that
 * documentId leads it, which lets lookups of all versions of one document avoid a full table scan.
 */
@Entity(
    tableName = "version",
    indices = [
        Index(value = ["documentId", "versionId"], unique = true)
    ]
)
/**
 * The last four columns are kept only on the device. Any refresh that writes a row built by create
 * must copy them from the stored row, or the user's favorite, load states and reading position are
 * lost.
 */
data class VersionEntity(
    @PrimaryKey
    val versionId: Long,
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
    val type: DocumentKind,
    val isFavorite: Boolean,
    val coverLoadingStatus: LoadState,
    val loadingStatus: ExtendedLoadingStatus,
    val lastPage: Int,
) {
    companion object {
        /**
         * The row's key comes from libraryDTO.id, and metadataDTO is not checked against
         * it, so callers must pass matching DTOs. Local-only fields always start at defaults: not
         * favorite, nothing loaded, lastPage 0. Inserting this over an existing row with a replace
         * strategy would reset those fields.
         */
        fun create(
            documentId: Long,
            libraryDTO: VersionLibraryDTO,
            metadataDTO: VersionMetadataDTO,
        ): VersionEntity = VersionEntity(
            versionId = libraryDTO.id,
            documentId = documentId,
            revision = libraryDTO.revision,
            own = libraryDTO.own,
            hasProduct = libraryDTO.hasProduct,
            concurrentOnly = libraryDTO.concurrentOnly,
            title = metadataDTO.title,
            titleShort = metadataDTO.titleShort,
            subtitle = metadataDTO.subtitle,
            description = metadataDTO.description,
            extension = metadataDTO.extension,
            edition = metadataDTO.edition,
            editionShort = metadataDTO.editionShort,
            authors = metadataDTO.authors,
            isbn = metadataDTO.isbn,
            shopUrl = metadataDTO.shopUrl,
            trial = metadataDTO.trial,
            toSale = metadataDTO.toSale,
            pod = metadataDTO.pod,
            numberOfPages = metadataDTO.numberOfPages,
            pdfSize = metadataDTO.pdfSize,
            trialPdfSize = metadataDTO.trialPdfSize,
            printShop = metadataDTO.printShop,
            publisherName = metadataDTO.publisherName,
            language = metadataDTO.language,
            series = metadataDTO.series,
            type = metadataDTO.type.toMaterialType(),
            isFavorite = false,
            coverLoadingStatus = LoadState.NONE,
            loadingStatus = ExtendedLoadingStatus.None,
            lastPage = 0
        )
    }

    /**
     * Copies column for column, with versionId exposed as id, so the model also carries the
     * local-only state. A new column needs adding here and in VersionWithPagesEntity.toDto too.
     */
    fun toDto(): DocumentVersion = DocumentVersion(
        id = versionId,
        documentId = documentId,
        revision = revision,
        own = own,
        hasProduct = hasProduct,
        concurrentOnly = concurrentOnly,
        title = title,
        titleShort = titleShort,
        subtitle = subtitle,
        description = description,
        extension = extension,
        edition = edition,
        editionShort = editionShort,
        authors = authors,
        isbn = isbn,
        shopUrl = shopUrl,
        trial = trial,
        toSale = toSale,
        pod = pod,
        numberOfPages = numberOfPages,
        pdfSize = pdfSize,
        trialPdfSize = trialPdfSize,
        printShop = printShop,
        publisherName = publisherName,
        language = language,
        series = series,
        type = type.toLibraryType(),
        coverLoadingStatus = coverLoadingStatus,
        isFavorite = isFavorite,
        loadingStatus = loadingStatus,
        lastPage = lastPage,
    )
}
