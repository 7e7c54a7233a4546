/*
 * Copies the text to the system clipboard as a plain-text clip, using the text as its label too. A
 * toast with the given string resource is shown only when messageId is not null.
 */
package de.peltetro.lookup.ui.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.annotation.StringRes

fun copyToClipboard(context: Context, text: String, @StringRes messageId: Int?) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).run {
        setPrimaryClip(ClipData.newPlainText(text, text))
        messageId?.let {
            context.getString(messageId)
        }?.let { message ->
            showToast(context, message)
        }
    }
}
