/*
 * Turns application errors into user-facing text from string resources. readableError maps each
 * known error kind to a fixed message and hands API errors to getApiMessageByCode. That function
 * looks up a string resource named after the server error code, then overrides a few codes with
 * special formatting. Anything unmatched falls back to a generic message.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.api.ApplicationError
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun ApplicationError.readableError(): String {
    // Error kinds not listed here fall through to the common error text.
    return when (this) {
        ApplicationError.NoInternetConnection -> stringResource(id = R.string.download_error_internet)
        ApplicationError.DownloadError -> stringResource(id = R.string.download_error_other)
        ApplicationError.PdfAttachmentTooLargeError -> stringResource(id = R.string.common_error_large_file)
        ApplicationError.StorageError -> stringResource(id = R.string.download_error_storage)
        ApplicationError.VersionDecryptionError -> stringResource(id = R.string.download_error_decryption)
        is ApplicationError.ParsingError -> stringResource(id = R.string.download_error_server_response)
        ApplicationError.PakAlreadyActivatedError -> stringResource(id = R.string.pak_already_activated)
        ApplicationError.BillingIsNotConfigured -> stringResource(id = R.string.in_app_purchase_billing_not_configured)
        is ApplicationError.BillingError -> stringResource(id = R.string.in_app_purchase_unexpected_error)
        is ApplicationError.ApiError -> getApiMessageByCode(this)
        is ApplicationError.DuplicatedCategoryError -> stringResource(
            id = R.string.user_categories_error_duplicated,
            title,
        )

        else -> stringResource(id = R.string.error_common)
    }
}

@Composable
private fun generalApiError(code: String): String =
    stringResource(R.string.generic_server_error, code)

@Composable
fun getApiMessageByCode(error: ApplicationError.ApiError): String {
    val context = LocalContext.current
    // Dots become underscores to form a resource name, so code page.not.found looks up string
    // page_not_found. getIdentifier returns 0 when no such resource exists, and that 0 is turned
    // into null here.
    val id = context.resources.getIdentifier(error.code.replace('.', '_'), "string", context.packageName).takeIf { it != 0 }
    return when {
        id != null -> stringResource(id = id)
        else -> generalApiError(error.code)
    }.let { message ->
        when (error.code) {
            "page.not.found" -> generalApiError(stringResource(R.string.download_error_page_not_found))
            "printshop.generic.error" -> stringResource(R.string.printshop_generic_error, error.message ?: "")
            "license.register.failed" -> error.message?.let { stringResource(R.string.license_register_failed, it) }
                ?: generalApiError(error.code)

            else -> message
        }
    }
}
