/*
 * Shows a text input popup under the note title, prefilled with text.
 */
package app.reader.widget

import androidx.compose.runtime.Composable
import app.picker.TextInputPopup
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Popup for entering the text of a note.
 */
@Composable
fun TextAttachmentPopup(
    text: String = "",
    onConfirmClick: (String) -> Unit,
    onCancelClick: () -> Unit
) {
    // The start button confirms the text and the end button cancels.
    TextInputPopup(
        titleRes = R.string.popup_title_note,
        initialText = text,
        onStartButtonClick = onConfirmClick,
        onEndButtonClick = { onCancelClick() }
    )
}
