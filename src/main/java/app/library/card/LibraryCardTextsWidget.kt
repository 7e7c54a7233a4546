/*
 * Builds the text column of a library card. LibraryCardTexts picks which author, label and edition
 * strings apply to a LibraryItem in the current LibraryLayout, then passes them to
 * LibraryCardTextsLayout, which draws the title and then each non-blank line in a fixed order. In
 * list layout at the default font scale, vertical spacing and a taller line height are added; at
 * larger font scales or in grid layout they are dropped. Grid cards request two lines below the
 * title and are padded with empty texts when fewer are present. Font sizes come from
 * layout-specific dimension properties.
 */
package app.library.card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.annotation.PublicationType
import app.filter.LibraryItem
import app.filter.getAuthorsUnlessJournal
import app.filter.getDisplayAuthors
import app.filter.getSortTitle
import app.filter.getSubtitleOrNull
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlin.math.max

@Composable
internal fun LibraryCardTexts(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    widgetType: LibraryLayout,
) {
    // Authors appear only in list layout; grid passes null, so no author row is drawn there.
    val authors = if (widgetType == LibraryLayout.LIST) {
        libraryItem.document.getAuthorsUnlessJournal()
    } else {
        null
    }

    // The label is built in list layout always, but in grid only when the item has no editions. A
    // missing display-author string becomes an empty string, and the layout then skips it as
    // blank.
    val label = if (widgetType == LibraryLayout.LIST || !libraryItem.hasEditions) {
        LibraryCardLabel(
            text = libraryItem.getDisplayAuthors() ?: "",
            maxLines = widgetType.maxLines(libraryItem),
        )
    } else {
        null
    }

    // Pages are always null here, so no page row appears. Edition is passed only when hasEditions
    // is false, because takeUnless yields null otherwise. Grid asks for two filler-padded lines
    // and list asks for none.
    LibraryCardTextsLayout(
        modifier = modifier,
        title = libraryItem.getSortTitle(),
        pages = null,
        subtitle = libraryItem.getSubtitleOrNull(),
        authors = authors,
        label = label,
        edition = libraryItem.displayVersion?.edition.takeUnless { libraryItem.hasEditions },
        widgetType = widgetType,
        lines = if (widgetType == LibraryLayout.GRID) 2 else 0,
    )
}

@Composable
fun LibraryCardTextsLayout(
    modifier: Modifier = Modifier,
    title: String,
    pages: Long?,
    subtitle: String?,
    authors: String?,
    label: LibraryCardLabel?,
    edition: String?,
    widgetType: LibraryLayout,
    lines: Int = 0,
) {
    // The font scale is read from the resource configuration and drives the spacing choices below.
    val fontScale = LocalContext.current.resources.configuration.fontScale

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only list layout at a font scale of at most 1.0 stretches the line height. For example,
        // a 12sp base font gets about 20sp lines; every other case uses exactly the font size.
        val lineHeightFactor = if (fontScale > 1.0f || widgetType != LibraryLayout.LIST) 1f else 1.6666666f
        val spaceSmallDistance = if (fontScale > 1.0f || widgetType != LibraryLayout.LIST) {
            0.dp
        } else {
            dimensionResource(R.dimen.space_small)
        }
        // The top padding uses a threshold of 1.15, unlike the 1.0 used for small spacing. At a
        // scale of 1.1 in list layout, the title keeps its medium top padding but every bottom
        // spacing is zero.
        val spaceMediumDistance = if (fontScale > 1.15 || widgetType != LibraryLayout.LIST) {
            0.dp
        } else {
            dimensionResource(R.dimen.space_medium)
        }
        Text(
            modifier = Modifier.padding(
                top = spaceMediumDistance,
                bottom = spaceSmallDistance,
            ),
            text = title,
            fontWeight = FontWeight.Bold,
            fontSize = widgetType.titleFontSize,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // Counts the rows drawn below the title, so the filler step knows how many are missing.
        var textCount = 0
        if (!subtitle.isNullOrBlank()) {
            Text(
                modifier = Modifier.padding(bottom = spaceSmallDistance),
                text = subtitle,
                fontSize = widgetType.baseFontSize,
                lineHeight = widgetType.baseFontSize * lineHeightFactor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            textCount += 1
        }

        if (pages != null) {
            Text(
                modifier = Modifier.padding(bottom = spaceSmallDistance),
                text = stringResource(R.string.publication_details_pages, pages),
                fontSize = widgetType.baseFontSize,
                lineHeight = widgetType.baseFontSize * lineHeightFactor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            textCount += 1
        }

        if (!authors.isNullOrBlank()) {
            Text(
                modifier = Modifier.padding(bottom = spaceSmallDistance),
                text = authors,
                fontSize = widgetType.baseFontSize,
                lineHeight = widgetType.baseFontSize * lineHeightFactor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            textCount += 1
        }

        // The label is the only row that may wrap, limited by the label's maxLines.
        if (label != null && label.text.isNotBlank()) {
            Text(
                modifier = Modifier.padding(bottom = spaceSmallDistance),
                text = label.text,
                fontSize = widgetType.baseFontSize,
                lineHeight = widgetType.baseFontSize * lineHeightFactor,
                overflow = TextOverflow.Ellipsis,
                maxLines = label.maxLines,
            )
            textCount += 1
        }

        if (!edition.isNullOrBlank()) {
            Text(
                modifier = Modifier.padding(bottom = spaceSmallDistance),
                text = edition,
                fontSize = widgetType.baseFontSize,
                lineHeight = widgetType.baseFontSize * lineHeightFactor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            textCount += 1
        }

        // Fill up to the requested number of lines with empty texts
        val missingLines = max(0, lines - textCount)

        // For example, grid requests 2 lines; with only a subtitle shown, textCount is 1 and one
        // empty row is added. The max call keeps the count at zero when more rows are already
        // shown than requested.
        repeat(missingLines) {
            Text(
                modifier = Modifier.padding(bottom = spaceSmallDistance),
                text = "",
                fontSize = widgetType.baseFontSize,
                lineHeight = widgetType.baseFontSize * lineHeightFactor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

fun LibraryLayout.maxLines(libraryItem: LibraryItem) = when (this) {
    // List layout allows two label lines, or three for a journal without editions; grid always
    // allows one.
    LibraryLayout.LIST -> 2 + (if (libraryItem.document.type == PublicationType.JOURNAL && !libraryItem.hasEditions) 1 else 0)
    LibraryLayout.GRID -> 1
}

/**
 * This property is composable because the size is resolved from resources through
 * fontDimensionResource for the layout.
 */
val LibraryLayout.baseFontSize
    @Composable
    get() = fontDimensionResource(
        when (this) {
            LibraryLayout.GRID -> R.dimen.text_library_item_description_grid
            LibraryLayout.LIST -> R.dimen.text_library_item_description_list
        },
    )

/**
 * The title size is resolved the same way as baseFontSize, but from title-specific dimensions.
 */
val LibraryLayout.titleFontSize
    @Composable
    get() = fontDimensionResource(
        when (this) {
            LibraryLayout.GRID -> R.dimen.text_library_item_title_grid
            LibraryLayout.LIST -> R.dimen.text_library_item_title_list
        },
    )
