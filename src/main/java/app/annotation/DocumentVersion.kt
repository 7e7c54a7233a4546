/*
 * Describes one revision of a document as an immutable value: catalogue details, sale and print
 * options, reader state and load progress, plus two access flags computed at construction from
 * ownership and trial.
 */
package app.annotation

data class DocumentVersion(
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
    val lastPage: Int
) {
    /**
     * Owning the document or having a trial is enough to open it.
     */
    val accessible: Boolean = own || trial
    /**
     * Access comes only from the trial, e.g. own=false and trial=true.
     */
    val trialOnly: Boolean = !own && trial
}
