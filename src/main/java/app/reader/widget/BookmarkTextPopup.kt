package app.reader.widget

import androidx.compose.runtime.Composable
import app.picker.TextInputPopup
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun BookmarkTextPopup(
    text: String = "",
    onCancelClick: () -> Unit,
    onSaveClick: (String) -> Unit
) {
    // The title is fixed to the bookmark string; only the starting text varies, so an empty
    // default opens an empty field.
    TextInputPopup(
        titleRes = R.string.popup_title_bookmark,
        initialText = text,
        onStartButtonClick = { newText -> onSaveClick(newText) },
        // The popup hands its current text to the cancel callback; it is ignored here.
        onEndButtonClick = { onCancelClick() }
    )
}
