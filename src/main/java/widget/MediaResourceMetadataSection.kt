/*
 * Builds a padded column of label and value rows describing a media file: name, origin, size, page
 * count and type. Each row appears only when its value is usable. Text fields must be non-null and
 * non-blank, while size and page count must be positive. The rows follow a fixed order, each with
 * the same top padding. All of them are drawn by the private MetadataItem, which puts the dimmed
 * label on the left and the value pushed to the right edge.
 */
package widget

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.annotation.SearchItem
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun MediaResourceMetadataSection(
    modifier: Modifier = Modifier,
    metadata: SearchItem.ItemBase,
) {
    Column(
        modifier = modifier.padding(horizontal = spaces(3)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Both null and whitespace-only file names are skipped, so no row appears with an empty
        // value.
        metadata.fileName?.takeIf { it.isNotBlank() }?.let { fileName ->
            MetadataItem(
                modifier = Modifier.padding(top = spaces(2)),
                label = stringResource(R.string.media_library_details_file_name),
                value = fileName,
            )
        }

        metadata.origin?.takeIf { it.isNotBlank() }?.let { origin ->
            MetadataItem(
                modifier = Modifier.padding(top = spaces(2)),
                label = stringResource(R.string.media_library_details_origin),
                value = origin,
            )
        }

        // The size is read without a null fallback, so zero or negative sizes hide the row.
        if ((metadata.sizeKb) > 0) {
            // The platform formatter expects bytes, so kilobytes are multiplied by 1024. For
            // example, 2048 KB becomes 2,097,152 bytes before it is turned into a short,
            // locale-aware size string.
            MetadataItem(
                modifier = Modifier.padding(top = spaces(2)),
                label = stringResource(R.string.media_library_details_file_size),
                value =
                    Formatter.formatShortFileSize(
                        LocalContext.current,
                        (metadata.sizeKb) * 1024L,
                    ),
            )
        }

        // A missing page count is treated as 0, which hides the row in the same way an explicit 0
        // does.
        val pageCount: Int = metadata.numberOfPages ?: 0
        if (pageCount > 0) {
            MetadataItem(
                modifier = Modifier.padding(top = spaces(2)),
                label = stringResource(R.string.media_library_details_number_of_pages),
                value = pageCount.toString(),
            )
        }

        metadata.type?.takeIf { it.isNotBlank() }?.let { fileType ->
            MetadataItem(
                modifier = Modifier.padding(top = spaces(2)),
                label = stringResource(R.string.media_library_details_file_type),
                value = fileType,
            )
        }
    }
}

/**
 * Draws one metadata row, with the label at half-opacity surface color and the value in full
 * color, aligned to the end.
 */
@Composable
private fun MetadataItem(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            modifier = Modifier,
            text = label,
            fontSize = fontDimensionResource(R.dimen.text_label_normal),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
        )
        // The weighted spacer takes up all leftover width, so the value sits at the row's right
        // edge. Its minimum width keeps a gap even when the label and value nearly fill the row.
        Spacer(modifier = Modifier.widthIn(min = spaces(2)).weight(1f))
        Text(
            modifier = Modifier,
            text = value,
            fontSize = fontDimensionResource(R.dimen.text_label_normal),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.End,
        )
    }
}
