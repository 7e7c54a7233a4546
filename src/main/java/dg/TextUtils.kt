/*
 * Turns a library item into styled multi-line detail text. Each field comes from the document when
 * the item has several versions, and from its first version otherwise. Lines are appended in a
 * fixed order, and optional ones only when non-blank. Helpers turn the type enum into a localized
 * label and the language codes into names in the given Locale.
 */
package dg

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import app.annotation.PublicationType
import app.filter.LibraryItem
import de.silkcodeapps.kohlhammer.feuerwehr.R
import java.util.Locale

@Composable
fun buildInfoText(context: Context, libraryItem: LibraryItem, appLocale: Locale): AnnotatedString {
    val isMultiple = libraryItem.hasMultipleVersions
    val firstVersion = libraryItem.firstVersion
    val annotation = libraryItem.document

    val displayTitle = if (isMultiple) annotation.title else firstVersion.title
    val displayYear = (if (isMultiple) annotation.subtitle else firstVersion.edition).orEmpty()
    val displayPublisher = if (isMultiple) null else firstVersion.publisherName
    // The elvis binds inside the else branch, so a single-version item with null authors falls
    // back to the document's authors, while a multi-version item gets null.
    val displayPublisherLocation = if (isMultiple) null else firstVersion.authors ?: annotation.authors
    val displayCategory = (if (isMultiple) annotation.series else firstVersion.series).orEmpty()
    val displayPublicationType = if (isMultiple) annotation.type else firstVersion.type
    val displayNotes = if (isMultiple) annotation.isbn else firstVersion.isbn
    val displayPages = if (isMultiple) null else firstVersion.numberOfPages
    // The version's languages are used unless blank, otherwise the document's
    val displayLanguages = if (!isMultiple && firstVersion.language.isNotBlank()) firstVersion.language else annotation.language

    return buildAnnotatedString {
        if (!displayTitle.isNullOrBlank()) {
            appendLine(displayTitle)
        }

        // Always appended, even when empty, since orEmpty above makes the value non-null; this
        // keeps a bold, possibly blank, line in place.
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            appendLine(displayYear)
        }

        if (!displayPublisher.isNullOrBlank()) {
            appendLine(displayPublisher)
        }

        if (!displayPublisherLocation.isNullOrBlank()) {
            appendLine(displayPublisherLocation)
        }

        appendLine(displayCategory)

        // Blank line separating the descriptive block from type, notes, pages and languages.
        appendLine()

        val typeLabel = publicationTypeLabel(displayPublicationType, context)

        appendLine(typeLabel)

        if (!displayNotes.isNullOrBlank()) {
            appendLine(displayNotes)
        }
        if (displayPages != null) {
            appendLine(context.getString(R.string.publication_details_pages, displayPages))
        }

        // Languages close the text with append, not appendLine, so there is no trailing newline.
        append(formatLanguages(displayLanguages, appLocale))
    }
}

// Turns comma-separated language codes into display names in the given locale
private fun formatLanguages(languages: String, locale: Locale): String {
    // Example: "de, en" splits into "de" and " en", trims to "de" and "en", and joins as "German,
    // English" with an English locale.
    return languages
        .split(",")
        .map { it.trim() }
        .map { Locale(it).getDisplayLanguage(locale) }
        .joinToString(", ")
}

private fun publicationTypeLabel(type: PublicationType, context: Context): String {
    // The when is an expression without else, so a new PublicationType constant fails to compile
    // until it gets a label here.
    return when (type) {
        PublicationType.NEWSPAPER -> context.getString(R.string.publication_type_newspaper)
        PublicationType.JOURNAL -> context.getString(R.string.publication_type_journal)
        PublicationType.BOOK -> context.getString(R.string.publication_type_book)
        PublicationType.MANUAL -> context.getString(R.string.publication_type_manual)
        PublicationType.CATALOG -> context.getString(R.string.publication_type_katalog)
        PublicationType.PROSPECT -> context.getString(R.string.publication_type_prospekt)
        PublicationType.LBW -> context.getString(R.string.publication_type_lbw)
    }
}
