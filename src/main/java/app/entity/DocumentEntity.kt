/*
 * Stores library documents in the Room table documents, each built by merging two remote DTOs that
 * describe the same document. The primary key is the remote document id itself, written to the
 * column remote_id, so no local id is generated.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.annotation.LoadState
import app.remote.dto.DocumentLibraryDTO
import app.remote.dto.DocumentMetadataDTO
import app.remote.dto.toMaterialType

@Entity(
    tableName = "documents",
    indices = [
        Index("remote_id")
    ]
)
data class DocumentEntity(
    @PrimaryKey @ColumnInfo("remote_id") val id: Long,
    val revision: Int,
    val orderliness: Int,
    val hasProduct: Boolean,
    @ColumnInfo(name = "notification_time") val notificationTime: Long?,
    val title: String,
    val titleShort: String,
    val publisherName: String,
    val description: String?,
    val authors: String?,
    val isbn: String?,
    val type: DocumentKind,
    val language: String,
    val series: String?,
    val subtitle: String?,
    val extension: String?,
    val archive: Boolean,
    @ColumnInfo(name = "archive_name") val archiveName: String?,
    val shopUrl: String?,
    val singleCover: Boolean,
    @ColumnInfo("cover_loading_status") val coverLoadingStatus: LoadState
) {
    companion object {
        /**
         * Identity, revision, ordering, the product flag and the notification time come from the
         * library DTO. Every descriptive field comes from the metadata DTO, and its type is
         * converted by toMaterialType. Nothing here compares the two DTOs, so the caller must pass
         * a matching pair. The cover status always starts as NONE, whatever was stored for that
         * document before.
         */
        fun fromDto(libraryDTO: DocumentLibraryDTO, metadataDTO: DocumentMetadataDTO) = DocumentEntity(
            id = libraryDTO.id,
            revision = libraryDTO.revision,
            orderliness = libraryDTO.orderliness,
            hasProduct = libraryDTO.hasProduct,
            notificationTime = libraryDTO.notificationTime,
            title = metadataDTO.title,
            titleShort = metadataDTO.titleShort,
            publisherName = metadataDTO.publisherName,
            description = metadataDTO.description,
            authors = metadataDTO.authors,
            isbn = metadataDTO.isbn,
            type = metadataDTO.type.toMaterialType(),
            language = metadataDTO.language,
            series = metadataDTO.series,
            subtitle = metadataDTO.subtitle,
            extension = metadataDTO.extension,
            archive = metadataDTO.archive,
            archiveName = metadataDTO.archiveName,
            shopUrl = metadataDTO.shopUrl,
            singleCover = metadataDTO.singleCover,
            coverLoadingStatus = LoadState.NONE
        )
    }

}
