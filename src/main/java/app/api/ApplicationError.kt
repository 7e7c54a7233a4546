/*
 * Defines the closed set of error values the app passes around, as a sealed hierarchy of singleton
 * objects for fixed conditions and data classes for errors that carry a message, code, title,
 * cause or nested error. Most variants are serializable with an explicit serial name, which
 * kotlinx.serialization uses to tell subtypes apart, so class names can change but those strings
 * must stay stable for already-encoded errors to decode. The nested library errors sit outside
 * that scheme and two of them wrap another error.
 */
package app.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("de.peltetro.lookup.domain.error.ApplicationError")
sealed class ApplicationError {
    @Serializable
    @SerialName("Unauthorized")
    object Unauthorized : ApplicationError()

    @Serializable
    @SerialName("BadRequest")
    object BadRequest : ApplicationError()

    @Serializable
    @SerialName("NotFound")
    object NotFound : ApplicationError()

    @Serializable
    @SerialName("Server")
    object Server : ApplicationError()

    @Serializable
    @SerialName("Generic")
    data class Generic(@Transient val cause: Throwable? = null) : ApplicationError()

    @Serializable
    @SerialName("ApiError")
    data class ApiError(val code: String, val message: String?) : ApplicationError()

    @Serializable
    @SerialName("ParsingError")
    data class ParsingError(val message: String?) : ApplicationError()

    @Serializable
    @SerialName("TimeOut")
    object TimeOut : ApplicationError()

    @Serializable
    @SerialName("NoInternetConnection")
    object NoInternetConnection : ApplicationError()

    @Serializable
    @SerialName("BillingIsNotConfigured")
    object BillingIsNotConfigured : ApplicationError()

    @Serializable
    @SerialName("BillingError")
    data class BillingError(val message: String?) : ApplicationError()

    @Serializable
    @SerialName("OAuthCancelled")
    object OAuthCancelled : ApplicationError()

    @Serializable
    @SerialName("OAuthError")
    data class OAuthError(val message: String?) : ApplicationError()

    // Library errors are not serialized
    sealed class LibraryError : ApplicationError() {
        object DeepLinkNotSupported : LibraryError()
        object VersionNotFound : LibraryError()
        object NoReadRights : LibraryError()
        object VersionNotDownloaded : LibraryError()
        object LatestVersionNotDownloaded : LibraryError()
        object TrialNotDownloaded : LibraryError()
        object TrialPageMissing : LibraryError()
        object PageNotExist : LibraryError()

        /**
         * These wrappers hold another ApplicationError, so failures can nest, for example a
         * LibrarySyncError around NoInternetConnection, or around another LibraryError.
         */
        data class LibrarySyncError(val error: ApplicationError) : LibraryError()
        data class AnnotationsFolderSubscriptionError(val cause: ApplicationError) : LibraryError()
        object VersionLoading : LibraryError()
        object SubscribeGroupLoginRequired : LibraryError()
    }

    @Serializable
    @SerialName("DownloadError")
    object DownloadError : ApplicationError()

    @Serializable
    @SerialName("DuplicatedCategoryError")
    data class DuplicatedCategoryError(val title: String) : ApplicationError()

    @Serializable
    @SerialName("VersionDecryptionError")
    object VersionDecryptionError : ApplicationError()

    @Serializable
    @SerialName("PakAlreadyActivatedError")
    object PakAlreadyActivatedError : ApplicationError()

    @Serializable
    @SerialName("ReaderAccountRequiredForPurchase")
    object ReaderAccountRequiredForPurchase : ApplicationError()

    @Serializable
    @SerialName("StorageError")
    object StorageError : ApplicationError()

    @Serializable
    @SerialName("PdfAttachmentTooLargeError")
    object PdfAttachmentTooLargeError : ApplicationError()

}
