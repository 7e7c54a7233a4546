/*
 * Draws one bookmark row: a thumbnail slot, the page label with the first text attachment, and the
 * action buttons. The row reports its thumbnail slot's pixel size upward, so the caller can render
 * a page image of that size and pass it back as file. The caller decides through title which row
 * shows its edit and delete buttons; this row only asks for a toggle.
 */
package bookmark.ui.widget

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import app.annotation.Annotation2
import app.annotation.AnnotationWithAttachments
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import java.io.File
import ui.common.ActionButton

/**
 * One bookmark: the page thumbnail [file] (once rendered at the size reported through
 * [onOffsetChanged]), its page and text; a tap opens the page. The more button toggles the edit and
 * delete buttons, shown while [title] names this bookmark.
 */
@Composable
fun BookmarkItem(
    modifier: Modifier = Modifier,
    bookmark: AnnotationWithAttachments,
    onOffsetChanged: (IntOffset) -> Unit,
    title: String?,
    file: File?,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onOpenPage: () -> Unit,
    onToggle: (Boolean) -> Unit,
) {
    // A null title expands no row.
    val expanded = title == bookmark.annotation.uuid
    Row(modifier = modifier.clickable(onClick = onOpenPage), verticalAlignment = Alignment.CenterVertically) {
        // Decoded once per file rather than on every recomposition; a missing file, or one
        // BitmapFactory cannot decode, leaves the slot empty.
        val bitmap = remember(file) { file?.let { BitmapFactory.decodeFile(it.path) } }
        // The width is 0.7 of the row's height, so a row 100 px high reports IntOffset(70, 100),
        // width first and height second.
        Column(
            modifier = Modifier.fillMaxHeight().aspectRatio(0.7f)
                .onSizeChanged { onOffsetChanged(IntOffset(it.width, it.height)) }
        ) {
            bitmap?.let { Image(bitmap = it.asImageBitmap(), contentDescription = null) }
        }
        Column(modifier = Modifier.weight(1f).padding(horizontal = spaces(2))) {
            Text(text = stringResource(R.string.common_page, bookmark.annotation.place.pageFromDisplayIndex))
            // Only the first text attachment is shown; a bookmark without one shows the page label
            // alone.
            bookmark.attachments.filterIsInstance<Annotation2.TextAnnotation>().firstOrNull()?.let { Text(text = it.text) }
        }
        if (expanded) {
            ActionButton(R.drawable.ic_pencil, contentDescription = "edit", onClick = onEdit)
            ActionButton(R.drawable.ic_delete, contentDescription = stringResource(R.string.common_delete), onClick = onDelete)
        }
        // Asks to flip the current state; the row expands or collapses only once the caller
        // updates title.
        ActionButton(R.drawable.ic_more, contentDescription = "more", onClick = { onToggle(!expanded) })
    }
}
