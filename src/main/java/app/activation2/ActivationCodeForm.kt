/*
 * Renders the activation form: a centred description, an input for the activation code, an
 * optional password input and an Activate button. The code and password values come in from the
 * caller and edits go back out through the callbacks, so the caller owns all state. The activated
 * flag both enables the button and decides whether pressing Done on the keyboard triggers
 * activation. AvailabilityConstants.REQUIREMENT decides whether the password field exists and
 * which keyboard action the code field offers.
 */
package app.activation2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material.Text
import de.peltetro.lookup.AvailabilityConstants
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import app.annotations.data.Requirement
import search2.AppTextField
import ui.common.AppButton
import account.widget2.PasswordField
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.ui.res.stringResource

@Composable
fun ActivationCodeForm(
    modifier: Modifier = Modifier,
    code: String,
    onCodeChanged: (String) -> Unit,
    password: String,
    onPasswordChanged: (String) -> Unit,
    activated: Boolean,
    onActivateClick: () -> Unit
) {
	// Read once per composition; it drives three choices below: the code field's IME action and
	// focus move, whether the password field appears, and which label it uses.
	val requirement = AvailabilityConstants.REQUIREMENT
	// Captured here so the button's click lambda can clear focus from whichever field holds it
	// after activation.
	val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The line height is about five thirds of the font size; a 12sp label, for example, gets
        // roughly 20sp between lines.
        val labelFontSize = fontDimensionResource(R.dimen.text_label_small)
        Text(
            text = stringResource(R.string.activation_description),
            modifier = Modifier.padding(horizontal = spaces(10)),
            fontSize = labelFontSize,
            textAlign = TextAlign.Center,
            lineHeight = labelFontSize * 1.6666666f,
        )

        // Because the text comes from code, typing only shows up once the caller feeds the new
        // value back in. Done triggers activation only while activated is true, matching the
        // button's enabled state.
        AppTextField(
            modifier = Modifier.padding(top = spaces(4), start = spaces(3), end = spaces(3)),
            text = code,
            onTextChanged = onCodeChanged,
            placeholder = stringResource(R.string.activation_code_hint),
            // Without a password field the code field is the last input
            keyboardOptions = KeyboardOptions(
                imeAction = if (requirement == Requirement.DISABLED) ImeAction.Done else ImeAction.Next
            ),
            focusDirection = if (requirement == Requirement.DISABLED) null else FocusDirection.Next,
            onDone = { if (activated) onActivateClick() },
        )

        // Any value other than DISABLED shows the field. OPTIONAL gets the optional-password
        // label, and every other value gets the plain one.
        if (requirement != Requirement.DISABLED) {
            PasswordField(
                modifier = Modifier.padding(top = spaces(4), start = spaces(3), end = spaces(3)),
                text = password,
                onTextChanged = onPasswordChanged,
                label = stringResource(
                    id = if (requirement == Requirement.OPTIONAL) R.string.activation_password_optional_hint
                        else R.string.activation_password_hint
                ),
                onDone = { if (activated) onActivateClick() }
            )
        }

        // Disabled until activated is true. A click runs the activation callback first, then
        // clears focus. The keyboard Done path does not clear focus.
        AppButton(
            modifier = Modifier.padding(top = spaces(3)),
            enabled = activated,
            text = stringResource(id = R.string.activation_button_activate),
            onClick = {
                onActivateClick()
                focusManager.clearFocus()
            }
        )
    }
}
