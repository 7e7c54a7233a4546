/*
 * Shows a dialog that asks for a page number from 1 to pageCount and hands the chosen page, as a
 * zero-based index, to pageRequestCallback. Every edit to the text field passes through a filter
 * that keeps only digits and refuses values outside that range, so the stored input is either
 * empty or a valid page. The dialog's confirm button and the keyboard's Go action both run the
 * same onConfirm, which reports the page and then calls onDismiss. A window focus listener moves
 * focus back into the field each time the dialog window gains focus.
 */
package app.reader.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.dialog.AppAlertDialog
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun PageNavigationPopup(
    pageCount: Int,
    onDismiss: () -> Unit,
    pageRequestCallback: (Int) -> Unit,
) {
    // Saved with TextFieldValue.Saver so the typed text and its selection survive recreation; it
    // starts empty with the cursor at 0.
    var input by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue("", TextRange(0)))
    }

    // The dialog's confirm button does not close it, so closing is left to this handler
    // and happens only after a parsed page was passed on.
    val onConfirm: () -> Unit = {
        try {
            // Turns the one-based number the user sees into a zero-based index, so "7" becomes 6;
            // an empty text throws here and goes to the catch.
            val index = input.text.toInt() - 1
            pageRequestCallback(index)
            onDismiss()
        } catch (e: NumberFormatException) {
            // After a failed parse neither callback runs, so the dialog stays open.
            e.printStackTrace()
        }
    }

    // Confirm is enabled only while the field holds non-blank text, which after the edit filter
    // means a valid page number.
    AppAlertDialog(
        title = stringResource(R.string.page_navigation_open_title),
        confirmText = stringResource(R.string.common_ok),
        dismissText = stringResource(R.string.common_cancel),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        isConfirmEnabled = { input.text.isNotBlank() },
    ) {
        // The text field's modifier and the window focus listener below both use this requester,
        // so both target the same field.
        val focusRequester = remember { FocusRequester() }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.page_navigation_message, 1, pageCount))
            val interactionSource = remember { MutableInteractionSource() }
            val isFocused by interactionSource.collectIsFocusedAsState()
            // Focus state from the interaction source that is also given to the text field picks
            // the field's background colour.
            val backgroundColor = Colors.textFieldBackground(isFocused)

            // Each edit is checked before it is stored: an empty text is accepted at once,
            // otherwise non-digits are dropped and the rest must parse to a number from 1 to
            // pageCount, or the edit is ignored and the old value stays. With pageCount 120,
            // typing "1", "2", "1" stops at "12" because 121 is out of range, and a first "0" is
            // refused because 0 is below 1. The stored copy keeps the new selection together with
            // the filtered text.
            BasicTextField(
                value = input,
                onValueChange = {
                    if (it.text.isEmpty()) input = it

                    val digitsInput = it.text.filter { char -> char.isDigit() }

                    val number = digitsInput.toIntOrNull()
                    if (number == null || (number < 1 || number > pageCount)) return@BasicTextField

                    input = it.copy(digitsInput)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .background(backgroundColor)
                    .border(
                        0.5.dp,
                        MaterialTheme.colors.secondary,
                        RoundedCornerShape(
                            dimensionResource(
                                R.dimen.space_small
                            )
                        )
                    )
                    .padding(
                        horizontal = dimensionResource(R.dimen.space_x3),
                        vertical = dimensionResource(R.dimen.space_x2)
                    )
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    color = MaterialTheme.colors.onPrimary,
                    fontSize = fontDimensionResource(R.dimen.text_field),
                    lineHeight = fontDimensionResource(R.dimen.text_field) * 1.6666666f
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Number,
                    imeAction = if (input.text.isNotBlank()) ImeAction.Go else ImeAction.None
                ),
                keyboardActions = KeyboardActions(onGo = { onConfirm() }),
                singleLine = true,
                interactionSource = interactionSource,
                cursorBrush = SolidColor(MaterialTheme.colors.onPrimary)
            )
        }

        // Request focus for the text field whenever the window regains focus
        val view = LocalView.current
        // Refocusing on window focus lets the keyboard open as soon as the dialog window is shown,
        // and again after it comes back from another window.
        // The listener is added once while this content is shown and removed when it leaves.
        DisposableEffect(view) {
            val viewTreeObserver = view.viewTreeObserver
            // Only gaining window focus triggers a request; losing it does nothing.
            val onWindowFocusChanged = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                if (hasFocus) focusRequester.requestFocus()
            }
            viewTreeObserver.addOnWindowFocusChangeListener(onWindowFocusChanged)
            onDispose { view.viewTreeObserver.removeOnWindowFocusChangeListener(onWindowFocusChanged) }
        }
    }
}
