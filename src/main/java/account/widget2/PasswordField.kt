/*
 * Builds a password input on AppTextField whose masking is toggled by its icon. One remembered
 * boolean, starting false, picks both the visual transformation and the icon resource, and each
 * icon click flips it. The two private extensions only read and write that state's value. The
 * typed text stays with the caller through text and onTextChanged.
 */
package account.widget2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import search2.AppTextField
import search2.defaultKeyboardOptions
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun PasswordField(

    modifier: Modifier = Modifier,

    text: String,
    onTextChanged: (String) -> Unit,

    label: String? = null,

    focusRequester: FocusRequester? = null,
    focusDirection: FocusDirection? = null,

    onDone: (() -> Unit)? = null,
) {

    // This visibility flag survives recomposition but is never reported to the caller; while
    // false, characters are masked and the crossed-eye icon shows.
    val isPasswordVisible = remember { mutableStateOf(false) }

    // Keyboard options copy defaultKeyboardOptions and change only the keyboard type.
    AppTextField(

        modifier = modifier,

        text = text,

        onTextChanged = onTextChanged,

        placeholder = label,

        visualTransformation = if (isPasswordVisible.isPasswordVisible()) VisualTransformation.None
        else PasswordVisualTransformation(),

        keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Password),

        iconRes = if (isPasswordVisible.isPasswordVisible()) R.drawable.ic_eye else R.drawable.ic_eye_crossed,

        onIconClick = { isPasswordVisible.setPasswordVisible(!isPasswordVisible.isPasswordVisible()) },

        focusRequester = focusRequester,

        focusDirection = focusDirection,

        onDone = onDone
    )
}

private fun MutableState<Boolean>.isPasswordVisible() = this.value

private fun MutableState<Boolean>.setPasswordVisible(value: Boolean) {
    this.value = value
}
