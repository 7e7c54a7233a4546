/*
 * Shows a text entry dialog that ignores dismiss requests and is sized by the `color` parameter,
 * with confirm and cancel buttons in a top bar and an optional action button below the field. The
 * typed text and cursor are kept in saveable state. Every callback receives the text with leading
 * and trailing whitespace trimmed, while the enable checks see the raw text. A window focus
 * listener attached to the hosting view hands keyboard focus back to the field.
 */
package app.picker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.peltetro.lookup.ui.util.Dialogs
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.AppButton
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.TopAppBar
import ui.common.dialogBackground

/**
 * A null leadingIconRes removes the start button entirely. isValid controls whether the start
 * button is enabled, and isActionEnabled controls the action button. onSubmit is shared by the
 * keyboard Done action and the action button.
 */
@Composable
fun TextInputPopup(
    titleRes: Int,
    labelRes: Int? = null,
    maxLength: Int? = null,
    singleLine: Boolean = false,
    color: DpSize = Dialogs.mediumSize,
    leadingIconRes: Int? = R.drawable.ic_check,
    trailingIconRes: Int = R.drawable.ic_cross,
    isValid: (String) -> Boolean = { it.isNotBlank() },

    actionText: String? = null,
    isActionEnabled: (String) -> Boolean = { it.isNotBlank() },
    initialText: String = "",

    onStartButtonClick: (String) -> Unit,
    onEndButtonClick: (String) -> Unit,
    onSubmit: (String) -> Unit = { },
) {
    // rememberSaveable with TextFieldValue.Saver keeps both the text and the selection across
    // recreation, so initialText is only read on first composition. The cursor starts collapsed at
    // the end: "abc" gives the selection 3..3.
    var textState by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(
            TextFieldValue(
                text = initialText,
                selection = TextRange(initialText.length)
            )
        )
    }

    // This value is recomputed on each recomposition, so the click lambdas below capture the
    // trimmed text of the latest edit, for example "  hi " becomes "hi".
    val submittedText = textState.text.trim()

    // Turning off usePlatformDefaultWidth lets the Box below impose its own width instead of the
    // platform dialog width.
    Dialog(
        onDismissRequest = { }, // unkillable
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The width and height of `color` fix the dialog size, with Dialogs.mediumSize as the
        // default.
        Box(modifier = Modifier.size(color.width, color.height).dialogBackground()) {
            ScreenScaffold(
                topBar = {
                    TopAppBar(
                        title = stringResource(titleRes),
                        startButtons = listOf {
                            // When leadingIconRes is null, this slot lambda emits nothing, so the
                            // top bar shows no start button.
                            leadingIconRes?.let {
                                ActionButton(
                                    icon = leadingIconRes,
                                    enabled = isValid(textState.text),
                                    onClick = { onStartButtonClick(submittedText) }
                                )
                            }
                        },
                        actions = listOf {
                            // The end button has no enabled check, so it can pass an empty string
                            // after trimming.
                            ActionButton(
                                icon = trailingIconRes,
                                onClick = { onEndButtonClick(submittedText) }
                            )
                        },
                        backgroundColor = Color.White
                    )
                }
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The same remembered FocusRequester is attached to the field and used by the
                    // window focus listener, so both refer to one field.
                    val focusRequester = remember { FocusRequester() }
                    // Together with verticalScroll, this lets text taller than the weighted area
                    // scroll inside the field.
                    val scrollState = rememberScrollState()
                    BasicTextField(
                        value = textState,
                        onValueChange = {
                            if (maxLength == null || it.text.length <= maxLength) {
                                // An edit that would exceed maxLength is dropped whole rather than
                                // truncated. With maxLength 10 and 8 characters present, pasting 5
                                // gives 13, so the text stays at 8.
                                textState = it
                            }
                        },
                        singleLine = singleLine,
                        keyboardActions = KeyboardActions(
                            onDone = { onSubmit(submittedText) }
                        ),
                        textStyle = TextStyle(
                            color = MaterialTheme.colors.onPrimary,
                            fontSize = fontDimensionResource(R.dimen.text_label_small),
                            lineHeight = fontDimensionResource(R.dimen.text_label_small) * 1.6666666f
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(
                                horizontal = dimensionResource(R.dimen.space_x3),
                                vertical = dimensionResource(R.dimen.space_x2)
                            )
                            .verticalScroll(scrollState)
                            .focusRequester(focusRequester),
                        cursorBrush = SolidColor(MaterialTheme.colors.onPrimary),
                        decorationBox = { innerTextField ->
                            if (labelRes != null && textState.text.isEmpty()) {
                                // The label is composed only while the raw text is empty, so a
                                // single space already hides it.
                                Text(
                                    text = stringResource(labelRes),
                                    modifier = Modifier.fillMaxWidth(),
                                    fontSize = fontDimensionResource(R.dimen.text_label_small)
                                )
                            }
                            innerTextField()
                        }
                    )
                    // Take the focus back whenever the window regains focus
                    val view = LocalView.current
                    // Keying on the view means that if LocalView changes, the listener is removed
                    // from the old tree and added to the new one.
                    DisposableEffect(view) {
                        val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                            if (hasFocus) {
                                // A single listener is kept on the view tree while the popup is
                                // shown and removed when it leaves the composition.
                                focusRequester.requestFocus()
                            }
                        }
                        view.viewTreeObserver.addOnWindowFocusChangeListener(listener)
                        // Removing the same listener instance on dispose stops the focus request
                        // from firing after the dialog has gone.
                        onDispose { view.viewTreeObserver.removeOnWindowFocusChangeListener(listener) }
                    }
                    // The action button exists only when actionText is non-null. Its click submits
                    // the trimmed text through onSubmit, just like the keyboard Done action,
                    // although its enabled state is judged on the untrimmed text.
                    actionText?.let {
                        AppButton(
                            modifier = Modifier
                                .wrapContentWidth()
                                .padding(bottom = dimensionResource(R.dimen.space_x3)),
                            text = actionText,
                            enabled = isActionEnabled(textState.text),
                            onClick = { onSubmit(submittedText) }
                        )
                    }
                }
            }
        }
    }
}
