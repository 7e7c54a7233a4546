/*
 * Formats PDF sizes for display, choosing the trial size for trial versions, and turns second
 * counts into minute:second text.
 */
package de.peltetro.lookup.ui.util

import android.content.Context
import android.text.format.Formatter
import app.annotation.DocumentVersion
import app.annotation.DocumentVersionExtended

fun DocumentVersionExtended.formatRecordSize(context: Context): String? {
    // Returns null when the chosen size is missing.
    return (if (trial) trialPdfSize else pdfSize)?.let {
        Formatter.formatShortFileSize(
            context,
            it,
        )
    }
}

fun DocumentVersion.formatItemSize(context: Context): String? = (if (trialOnly) trialPdfSize else pdfSize)?.let {
    Formatter.formatShortFileSize(
        context,
        it,
    )
}

fun formatDuration(durationSeconds: Int): String {
    val minutes = durationSeconds / 60
    val seconds = durationSeconds % 60
    // Seconds are zero-padded, so 125 gives 2:05.
    return "$minutes:${seconds.toString().padStart(2, '0')}"
}
