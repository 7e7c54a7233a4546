/*
 * Maps annotation state to colour resources, compares annotation places by their page and word
 * ranges, and formats folder names for display. It also builds the share intent for an annotation.
 * shareAnnotations puts the page header and any text and link attachments into one message body.
 * It turns image, audio and TitleAnnotation attachments into FileProvider content URIs and hands a
 * single ACTION_SEND_MULTIPLE intent to shareIntent. The folder helpers share sortComparator, so
 * folder lists rendered through readableAssignedFolders always show the personal folder first.
 */
package reader.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.core.content.FileProvider

import app.annotation.Annotation2
import app.annotation.AnnotationFolder
import app.annotation.AnnotationPlace2
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState

import annotations.converters.StoragePaths

import de.peltetro.lookup.ui.util.shareIntent
import de.silkcodeapps.kohlhammer.feuerwehr.R

import java.text.DateFormat
import java.util.Date

/**
 * Determines what color should be used for the annotation
 */
internal fun colorResFor(content: ReaderState.Content, selected: Boolean): Int {
    // Selected annotations get the *_selected variant of the same hue, so a Partial annotation
    // changes from annotation_green to annotation_green_selected.
    return if (selected) {
        selectedColorRes(content)
    } else {
        normalColorRes(content)
    }
}

fun normalColorRes(content: ReaderState.Content): Int {
    // The when has no else branch and must cover every Content value, so adding a value to Content
    // needs a new branch here and in selectedColorRes.
    return when (content) {
        ReaderState.Content.Full -> R.color.annotation_blue
        ReaderState.Content.Partial -> R.color.annotation_green
        ReaderState.Content.Cached -> R.color.annotation_pink
        ReaderState.Content.Stale -> R.color.annotation_yellow
    }
}

fun selectedColorRes(content: ReaderState.Content): Int {
    return when (content) {
        ReaderState.Content.Full -> R.color.annotation_blue_selected
        ReaderState.Content.Partial -> R.color.annotation_green_selected
        ReaderState.Content.Cached -> R.color.annotation_pink_selected
        ReaderState.Content.Stale -> R.color.annotation_yellow_selected
    }
}

/**
 * True only when all four indices are equal; ranges that overlap or nest do not match.
 */
internal fun AnnotationPlace2.matchesRect(
    pageFromIndex: Int,
    pageToIndex: Int,
    wordStartIndex: Int,
    wordEndIndex: Int,
) = this.pageFromIndex == pageFromIndex &&
        this.pageToIndex == pageToIndex &&
        this.wordStartIndex == wordStartIndex &&
        this.wordEndIndex == wordEndIndex

/**
 * Compares two places by their page and word indices only, not by any other property.
 */
internal fun AnnotationPlace2.isSameRect(other: AnnotationPlace2): Boolean {
    return matchesRect(other.pageFromIndex, other.pageToIndex, other.wordStartIndex, other.wordEndIndex)
}

/**
 * Personal folder goes first, rest follows sorted by name.
 */
val sortComparator = compareBy<AnnotationFolder>(
    { !it.isPersonal },
    { it.title?.lowercase() },
)

val PlacedAnnotation.readableAssignedFolders: AnnotatedString
    @Composable
    get() = buildAnnotatedString {
        // Under sortComparator, false sorts before true, so the personal folder leads. The other
        // titles are compared in lowercase, and a null title sorts before any non-null one. Every
        // entry after the first is prefixed with ", ".
        folders.sortedWith(sortComparator).forEachIndexed { index, folder ->
            if (index > 0) {
                append(", ")
            }
            // Foreignly shared folder has a note
            append(folder.advancedTitle())
        }
    }

/**
 * Composable because stringResource and MaterialTheme.colors read composition locals.
 */
@Composable
fun AnnotationFolder.advancedTitle(alpha: Float = 0.5f): CharSequence {
    // A null title falls back to the localized default folder name.
    val title = title ?: stringResource(R.string.annotations_default_folder_name)
    // Only folders that are not owned and have a shareName get the coloured suffix; all others
    // return the bare title.
    return if (isOwned || shareName == null) {
        title
    } else {
        // For example, title "Team" with shareName "Ops" yields "Team (Ops)", with the bracketed
        // part drawn in the theme primary colour at the given alpha.
        buildAnnotatedString {
            append(title)
            append(' ')
            withStyle(
                SpanStyle(color = MaterialTheme.colors.primary.copy(alpha = alpha))
            ) {
                append("(${shareName})")
            }
        }
    }
}

fun List<AnnotationFolder>.filterVisible(): List<AnnotationFolder> {
    // Keeps only owned folders and drops folders shared by others; the order is unchanged.
    return filter { it.isOwned }
}

fun shareAnnotations(
    context: Context,
    documentTitle: String,
    longTitle: String?,
    pageFrom: Int,
    pageTo: Int,
    annotationText: String,
    attachmentsList: List<Annotation2> = emptyList(),
) {
    // A null or empty longTitle leaves just documentTitle; otherwise the two are joined as
    // "documentTitle, longTitle".
    val title = if (longTitle.isNullOrEmpty()) {
        documentTitle
    } else {
        "$documentTitle, $longTitle"
    }
    buildString {
        // Equal pages use the single-page string; pageFrom 3 and pageTo 5 would use the range
        // string with both numbers.
        if (pageFrom == pageTo) {
            append(
                context.resources.getString(
                    R.string.annotations_menu_share_text,
                    title,
                    pageFrom,
                    annotationText
                )
            )
        } else {
            append(
                context.resources.getString(
                    R.string.annotations_menu_share_text_page_range,
                    title,
                    pageFrom,
                    pageTo,
                    annotationText
                )
            )
        }
        append('\n')
        // Text and link attachments are inlined into the message text, while image, audio and
        // TitleAnnotation attachments are sent as file streams.
        val textAnnotations = attachmentsList.filterIsInstance<Annotation2.TextAnnotation>()
        val imageAnnotations = attachmentsList.filterIsInstance<Annotation2.ImageAnnotation>()
        val audioAnnotations = attachmentsList.filterIsInstance<Annotation2.AudioAnnotation>()
        val linkAnnotations = attachmentsList.filterIsInstance<Annotation2.LinkAnnotation>()
        val pdfAnnotations = attachmentsList.filterIsInstance<Annotation2.TitleAnnotation>()
        for (annotation in textAnnotations) {
            append('\n')
            // Each entry starts with its updateTimestamp, which Date reads as epoch milliseconds
            // and which is formatted in the default locale's date-time style.
            append(DateFormat.getDateTimeInstance().format(Date(annotation.updateTimestamp)))
            append('\n')
            append(annotation.text)
            append('\n')
        }
        for (annotation in linkAnnotations) {
            append('\n')
            append(DateFormat.getDateTimeInstance().format(Date(annotation.updateTimestamp)))
            append('\n')
            append(annotation.uri)
            append('\n')
        }


        val allTypes = mutableListOf<String>()
        val allUris = ArrayList<Uri>()
        // FileProvider.getUriForFile needs this authority to match a declared provider, and it
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        val authority = context.packageName + ".provider"
        // Each MIME type is listed once per kind that is present, and URIs are collected in image,
        // audio, PDF order.
        if (imageAnnotations.isNotEmpty()) {
            allTypes.add("image/*")
            for (annotation in imageAnnotations) {
                allUris.addFileUri(context, authority, annotation)
            }
        }
        if (audioAnnotations.isNotEmpty()) {
            allTypes.add("audio/*")
            for (annotation in audioAnnotations) {
                allUris.addFileUri(context, authority, annotation)
            }
        }
        if (pdfAnnotations.isNotEmpty()) {
            allTypes.add("application/pdf")
            for (annotation in pdfAnnotations) {
                allUris.addFileUri(context, authority, annotation)
            }
        }
        // The intent is built inside buildString so that EXTRA_TEXT captures all text appended up
        // to here.
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            this.putExtra(Intent.EXTRA_MIME_TYPES, allTypes.toTypedArray())
            // The list is attached even when it is empty, for example when only text or link
            // attachments exist.
            putExtra(Intent.EXTRA_STREAM, allUris)
            putExtra(Intent.EXTRA_TEXT, this@buildString.toString())
            type = "text/plain"
        }
        shareIntent(context, sendIntent)
    }
}

/**
 * Looks up the attachment's storage file through StoragePaths and appends the content URI the
 * provider assigns to it.
 */
private fun ArrayList<Uri>.addFileUri(
    context: Context,
    authority: String,
    attachment: Annotation2
) {
    add(
        FileProvider.getUriForFile(
            context,
            authority,
            StoragePaths.getAttachmentFile(context, attachment)
        )
    )
}
