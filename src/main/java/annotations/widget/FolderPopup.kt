package annotations.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.picker.TextInputPopup
import de.peltetro.lookup.ui.util.Dialogs
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Composable popup allowing the user to enter or edit a folder name.
 *
 * @param titleRes Resource identifying the dialog title.
 * @param initialText Initial text displayed in the input field.
 * @param onConfirmClick Callback executed when the user confirms the input.
 * @param onCancelClick Callback executed when the dialog is dismissed.
 */
@Composable
fun FolderPopup(
    titleRes: Int,
    initialText: String = "",
    onConfirmClick: (String) -> Unit,
    onCancelClick: () -> Unit,
) {
    // Input is limited to 50 characters. The OK button and dismissing the popup both pass the
    // current text to onConfirmClick, while Cancel calls onCancelClick.
    TextInputPopup(
        initialText = initialText,
        titleRes = titleRes,
        labelRes = R.string.annotations_folders_create_placeholder,
        maxLength = 50,
        actionText = stringResource(R.string.common_ok),
        onSubmit = onConfirmClick,
        onEndButtonClick = { onCancelClick() },
        onStartButtonClick = onConfirmClick
    )
}
