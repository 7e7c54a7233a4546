/*
 * Helpers that hand work to other apps through intents: sharing through a system chooser, opening
 * the store page, viewing a URI or URL, and composing an email. Plain-text sharing builds its
 * intent and passes it through the chooser path, and openUrl only parses its string before
 * delegating to openUriWithExtension. The viewing and email helpers catch
 * ActivityNotFoundException and return false when no app can handle the request, so callers can
 * react. The store helper instead retries with a web URL.
 */
package de.peltetro.lookup.ui.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.ShareCompat
import de.silkcodeapps.kohlhammer.feuerwehr.R

fun shareIntent(context: Context, intent: Intent) {
    createShareChooser(context, intent).run {
        // Adding NEW_TASK to the chooser lets the start succeed from a non-Activity context such
        // as an application context.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(this)
    }
}

fun shareText(context: Context, text: String) {
    shareIntent(
        context,
        ShareCompat.IntentBuilder(context)
            .setType("text/plain")
            .setText(text)
            .intent,
    )
}

private fun createShareChooser(context: Context, intent: Intent): Intent =
    Intent.createChooser(intent, context.getString(R.string.common_share))

/**
 * The market: scheme is tried first; only if no app handles it does the http store page open. An
 * exception from that second start is not caught here.
 */
fun openAppInStore(context: Context) {
    val appPackageName = context.packageName

    val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(
            "market://details?id=".plus(appPackageName),
        ),
    )
        .addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
        )

    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // This fallback intent carries none of the flags added to the first attempt.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "http://play.google.com/store/apps/details?id=".plus(
                        appPackageName,
                    ),
                ),
            ),
        )
    }
}

/**
 * intentExtension runs with the VIEW intent as receiver, and its returned intent is the one
 * started, so it can add flags or replace the intent. The result is true once the start call
 * returns and false if no activity is found.
 */
fun openUriWithExtension(
    context: Context,
    uri: Uri,
    intentExtension: Intent.() -> Intent,
): Boolean {
    try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, uri).intentExtension(),
        )
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        return false
    }

    return true
}

fun openUrl(
    context: Context,
    url: String,
    intentExtension: Intent.() -> Intent = { this },
): Boolean {
    val uri = Uri.parse(url)
    return openUriWithExtension(context, uri, intentExtension)
}

fun sendEmail(
    context: Context,
    email: String,
    subject: String?,
    body: String?,
): Boolean {
    try {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps, while the
        // recipient travels in EXTRA_EMAIL.
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("mailto:"),
        ).apply {
            val recipients = arrayOf(email)
            putExtra(Intent.EXTRA_EMAIL, recipients)
            // A null subject or body leaves its extra unset rather than storing null.
            if (subject != null) {
                putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            if (body != null) {
                putExtra(Intent.EXTRA_TEXT, body)
            }
        }
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        return false
    }

    return true
}
