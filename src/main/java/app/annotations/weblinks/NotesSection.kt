/*
 * Shows a list of text notes inside an attachments section, with each row swipeable to delete and
 * tappable to edit, plus popups for adding and editing notes. Notes come in through items, and
 * every change goes back out through the callbacks. Local state holds only whether the add popup
 * is open and which note is being edited. The parent decides which row is swiped open by passing
 * annotation and listening to onRevealed.
 */
package app.annotations.weblinks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.annotation.Annotation2
import app.annotation.Annotation2.TextAnnotation
import app.reader.widget.TextAttachmentPopup
import annotations.widget.DateTimeWidget
import ui.common.SwipeToDelete
import de.peltetro.lookup.ui.util.spaces
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * A row counts as revealed when it equals annotation. onRevealed gets the row when it is swiped
 * open and null when it closes or is deleted.
 */
@Composable
fun NotesSection(
    modifier: Modifier = Modifier,
    items: List<TextAnnotation>,
    enabled: Boolean,
    onAddNote: (String) -> Unit,
    onEditNote: (TextAnnotation, String) -> Unit,
    onDeleteClick: (TextAnnotation) -> Unit,
    annotation: Annotation2?,
    onRevealed: (TextAnnotation?) -> Unit,
) {
    // True while the add-note popup is open. The add button sets it, and confirm or cancel clears
    // it.
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    // The note being edited survives recreation as its uuid, annotation uuid and text.
    var selected by rememberSaveable(
        stateSaver = Saver(
            save = { it?.let { arrayListOf(it.uuid, it.annotationUuid, it.text) } },
            restore = { if (it.isEmpty()) null else TextAnnotation(uuid = it[0], annotationUuid = it[1], text = it[2]) },
        ),
    ) { mutableStateOf<TextAnnotation?>(null) }

    // The add button shows only when enabled is true, and the count shown is the current number of
    // notes.
    AttachmentsSection(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_notes),
        showAddButton = enabled,
        attachmentCount = items.size,
        onAddClick = { isExpanded = true },
    ) {
        Column {
            val fontSize = fontDimensionResource(R.dimen.text_label_small)
            // Each row is keyed by its uuid, so swipe state stays with the right note when the
            // list changes.
            items.forEachIndexed { index, item ->
                SwipeToDelete(
                    key = item.uuid,
                    enabled = enabled,
                    isRevealed = item == annotation,
                    onRevealed = { onRevealed(if (it) items[index] else null) },
                    onDelete = {
                        onDeleteClick(items[index])
                        onRevealed(null)
                    },
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selected = items[index] }
                            .padding(horizontal = spaces(3)),
                    ) {
                        // The first row gets a smaller top gap (1 unit) than later rows (3 units).
                        Spacer(modifier = Modifier.height(spaces(if (index > 0) 3 else 1)))
                        DateTimeWidget(timestamp = item.updateTimestamp)
                        Text(
                            text = item.text,
                            modifier = Modifier.padding(top = spaces(1)),
                            fontSize = fontSize,
                            textAlign = TextAlign.Justify,
                            lineHeight = fontSize * 1.6666666f,
                        )
                        Spacer(modifier = Modifier.height(spaces(2.5f)))
                    }
                }
                // Dividers go only between rows; with 3 notes, they follow indices 0 and 1 only.
                if (index < items.size - 1) {
                    Divider(
                        modifier = Modifier.padding(horizontal = spaces(3)),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f)
                    )
                }
            }
        }
        if (isExpanded)
            // Confirming passes the entered text to onAddNote, then closes the popup.
            TextAttachmentPopup(
                onConfirmClick = {
                    onAddNote(it)
                    isExpanded = false
                },
                onCancelClick = { isExpanded = false },
            )
        // The edit popup starts with the note's current text. Confirming passes the original note
        // and the new text to onEditNote, and clearing selected closes the popup.
        selected?.let { note ->
            TextAttachmentPopup(
                text = note.text,
                onConfirmClick = {
                    onEditNote(note, it)
                    selected = null
                },
                onCancelClick = { selected = null },
            )
        }
    }
}
