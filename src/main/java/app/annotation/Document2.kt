/*
 * Immutable record of one document's metadata, including identity and revision, catalogue and
 * publisher fields, archive and shop details, cover loading state and the list of its versions.
 */
package app.annotation

/**
 * As a data class, equality, hashCode and copy() cover every field, so two records with the same
 * id but different revisions are unequal.
 */
data class Document2(
        val id: Long,
        val revision: Int,
        val orderliness: Int,
        val categories: List<Long>,
        val hasProduct: Boolean,
        val notificationTime: Long?,
        val title: String,
        val titleShort: String,
        val publisherName: String,
        val description: String?,
        val authors: String?,
        val isbn: String?,
        val type: PublicationType,
        val language: String,
        val series: String?,
        val subtitle: String?,
        val extension: String?,
        val archive: Boolean,
        val archiveName: String?,
        val shopUrl: String?,
        val singleCover: Boolean,
        val coverLoadingStatus: LoadState,
        val versions: List<DocumentVersion>,
)
