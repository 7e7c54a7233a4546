/*
 * Shows a dialog that asks for an email address to export annotations to. The caller holds all the
 * state: it supplies the current input and the enable flag, and receives text changes and the
 * export request. The OK button and the keyboard's Done action share one confirm action, which
 * runs the export and then closes the dialog. While the dialog is composed, a window-focus
 * listener is attached to the hosting view and requests focus for the email field whenever the
 * window gains focus. The listener is detached again on disposal.
 */
package annotations.widget

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import app.dialog.AppAlertDialog
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import search2.AppTextField
import search2.defaultKeyboardOptions

@Composable
fun AnnotationsExportPopup(
  onDismiss: () -> Unit,
  emailInput: String,
  showError: Boolean,
  confirmEnabled: Boolean,
  onTextChanged: (String) -> Unit,
  exportCallback: () -> Unit
) {
  // The export runs before the dismiss. Both the button and the text field's Done action use this
  // same lambda.
  val onConfirm = {
    exportCallback()
    onDismiss()
  }
  AppAlertDialog(
    title = stringResource(R.string.export_annotations_title),
    confirmText = stringResource(R.string.common_ok),
    dismissText = stringResource(R.string.common_cancel),
    onConfirm = onConfirm,
    isConfirmEnabled = { confirmEnabled },
    false,
    onDismiss = onDismiss,
    content = {
      Column {
        Text(
          text = stringResource(R.string.export_annotations_message),
          color = MaterialTheme.colorScheme.onSurface,
          fontSize = fontDimensionResource(R.dimen.text_dialog),
        )

        // Create the FocusRequester instance
        val focusRequester = remember { FocusRequester() }

        // The field uses the email keyboard and the same FocusRequester that the window-focus
        // listener drives.
        AppTextField(
          text = emailInput,
          onTextChanged = onTextChanged,
          placeholder = stringResource(R.string.account_email),
          modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x4)),
          keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Email),
          focusRequester = focusRequester,
          onDone = onConfirm
        )

        // The listener is remembered per FocusRequester; it is added once per view and listener
        // and removed again when the dialog leaves composition.
        val view = LocalView.current
        // The same instance must survive recompositions, because removal only works with the
        // object that was added.
        val focusListener = remember(focusRequester) {
          ExportFocusListener(focusRequester)
        }

        // Request focus for the field whenever the window regains focus
        DisposableEffect(view, focusListener) {
          // If the view or the listener changes, the effect restarts: the old listener is removed
          // before the new one is added.
          view.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
          onDispose {
            view.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
          }
        }
      }
    }
  )
}
