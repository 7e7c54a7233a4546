/*
 * Maps reader identifiers to display names and picks the alert text for an activation code bound
 * to other reader accounts, based on how many readers were found.
 */
package app.ui.activation

import android.content.Context
import de.silkcodeapps.kohlhammer.feuerwehr.R

// Reader name translations and messages for activation codes bound to other accounts.

fun localizedReaderName(context: Context, reader: String): String = when (reader) {
    "azure_active_directory_2" -> context.getString(R.string.provider_office_365)
    "twitter" -> context.getString(R.string.provider_twitter)
    "google_plus" -> context.getString(R.string.provider_google_plus)
    "facebook" -> context.getString(R.string.provider_facebook)
    else -> reader
}

/**
 * Any value with an '@' counts as an email, so "a@b" takes the email wording.
 */
private fun isEmail(reader: String): Boolean = reader.contains('@')

fun buildBoundMessage(
    context: Context,
    code: String,
    readers: List<String>
): String {
    // No readers gives the generic text with the code, one reader gives the email or social
    // wording, and two or more are listed together.
    return when {
        readers.isEmpty() -> context.getString(R.string.pak_is_bound_to_other_reader_account, code)
        readers.size == 1 -> if (isEmail(readers.first())) {
            context.getString(
                R.string.accounts_alert_activate_pack_is_bound_to_email_account,
                localizedReaderName(context, readers.first())
            )
        } else {
            context.getString(
                R.string.accounts_alert_activate_pack_is_bound_to_social_account,
                localizedReaderName(context, readers.first())
            )
        }
        else -> {
            // joinToString uses ", ", so ["twitter", "x@y"] gives the Twitter label, then ", x@y".
            val localizedReaders = readers.map { localizedReaderName(context, it) }
            context.getString(
                R.string.accounts_alert_activate_pack_is_bound_to_multiple_accounts,
                localizedReaders.joinToString()
            )
        }
    }
}
