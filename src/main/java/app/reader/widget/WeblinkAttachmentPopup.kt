package app.reader.widget

import androidx.compose.runtime.Composable
import app.picker.TextInputPopup
import de.peltetro.lookup.ui.util.Dialogs

/**
 * Popup for entering a web link.
 */
@Composable
fun WeblinkAttachmentPopup(title: Int, text: String = "", onConfirmClick: (String) -> Unit, onCancelClick: () -> Unit) {
    // Unlike the note popup, the title comes from the caller.
    TextInputPopup(
        titleRes = title, initialText = text,
        onStartButtonClick = onConfirmClick,
        onEndButtonClick = { onCancelClick() }
    )
}
