/*
 * Shows a single-line text input dialog for renaming a category, plus a helper that owns the
 * dialog's visibility. The helper composes the dialog only while its flag is true, and both
 * confirming and cancelling clear the flag.
 */
package widget.categories

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.picker.TextInputPopup
import de.peltetro.lookup.ui.util.Dialogs
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun EditCategoryPopup(
    currentName: String,
    onConfirmClick: (String) -> Unit,
    onCancelClick: () -> Unit,
) {
    val color = Dialogs.smallSize
    val okText = stringResource(R.string.common_ok)

    // Both the start button and keyboard submit go to onConfirmClick with the entered text, which
    // is capped at 40 characters and starts as the current name.
    TextInputPopup(
        titleRes = R.string.user_categories_edit_title,
        maxLength = 40,
        singleLine = true,
        color = color,
        labelRes = null,
        actionText = okText,
        initialText = currentName,
        onStartButtonClick = onConfirmClick,
        onEndButtonClick = { onCancelClick() },
        onSubmit = onConfirmClick
    )
}

/**
 * The caller sets the returned state to true to open the dialog. This function must run on every
 * composition, because the dialog is composed inside it. On confirm the flag is cleared before
 * onConfirm receives the new name.
 */
@Composable
fun showEditCategoryPopup(currentName: String, onConfirm: (String) -> Unit): MutableState<Boolean> {
    val popupVisible = remember { mutableStateOf(false) }
    if (popupVisible.value) {
        EditCategoryPopup(
            currentName = currentName,
            onConfirmClick = {
                popupVisible.value = false
                onConfirm(it)
            },
            onCancelClick = { popupVisible.value = false }
        )
    }
    return popupVisible
}
