/*
 * Draws a single-line, bordered text input with an optional placeholder and trailing icon, and
 * routes the keyboard's Done and Search actions to callbacks before moving focus on or dropping
 * it. The TextFieldValue overload does the drawing. The String overload keeps its own
 * TextFieldValue so cursor and selection survive recomposition, passes that value to the first
 * overload and reports only the plain text back. The interaction source created in the first
 * overload is shared with the inner BasicTextField, so the row's background follows the field's
 * focus.
 */
package search2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Search is the default IME action, so with these options the keyboard key fires the onSearch
 * handler below, which calls onClick but not onDone. onDone is reached only when a caller passes
 * options with ImeAction.Done.
 */
val defaultKeyboardOptions = KeyboardOptions(
    imeAction = ImeAction.Search,
)

/**
 * Stateless form: the caller owns the TextFieldValue and must feed each value from onTextChanged
 * back in as text, or the field keeps showing the old value.
 */
@Composable
fun AppTextField(
    modifier: Modifier = Modifier,
    text: TextFieldValue,
    onTextChanged: (TextFieldValue) -> Unit,
    placeholder: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = defaultKeyboardOptions,
    enabled: Boolean = true,
    focusDirection: FocusDirection? = null,
    focusRequester: FocusRequester? = null,
    iconRes: Int? = null,
    onIconClick: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // Passed to BasicTextField as its interactionSource, so focused turns true while the field
    // holds focus and the row recomposes with the focused background colour.
    val focusState = remember { MutableInteractionSource() }
    val focused by focusState.collectIsFocusedAsState()

    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(Colors.textFieldBackground(focused))
                .border(
                    1.dp,
                    if (enabled) {
                        MaterialTheme.colors.primary
                    } else {
                        MaterialTheme.colors.onSurface.copy(alpha = 0.25f)
                    },
                    RoundedCornerShape(dimensionResource(R.dimen.space_small)),
                )
                .padding(start = dimensionResource(R.dimen.space_big)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the width left after the optional 40dp icon. Box stacks
        // the placeholder over the field at the same origin, because BasicTextField draws no
        // placeholder of its own.
        Box(modifier = Modifier.weight(1f)) {
            val localFocus = LocalFocusManager.current

            // The focusRequester modifier is added only when one is given, so callers can request
            // focus on this field from outside.
            BasicTextField(
                value = text,
                onValueChange = onTextChanged,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .let { base ->
                            if (focusRequester != null) base.focusRequester(focusRequester) else base
                        },
                enabled = enabled,
                readOnly = false,
                textStyle = TextStyle(
                    color = MaterialTheme.colors.onSurface,
                    fontSize = fontDimensionResource(R.dimen.text_field),
                ),
                keyboardOptions = keyboardOptions,
                // Without a focus direction the field gives up focus, otherwise focus moves on.
                keyboardActions = KeyboardActions(
                    onDone = {
                        onDone?.invoke()
                        onClick?.invoke()
                        if (focusDirection == null) localFocus.clearFocus() else localFocus.moveFocus(focusDirection)
                    },
                    onSearch = {
                        onClick?.invoke()
                        if (focusDirection == null) localFocus.clearFocus() else localFocus.moveFocus(focusDirection)
                    }
                ),
                singleLine = true,
                visualTransformation = visualTransformation,
                interactionSource = focusState,
                cursorBrush = SolidColor(MaterialTheme.colors.onSurface),
            )

            // Shown only while the text is empty, so the first typed character hides it. A null
            // placeholder shows nothing.
            if (text.text.isEmpty() && placeholder != null) {
                Text(
                    text = placeholder,
                    color = MaterialTheme.colors.onSurface.copy(alpha = if (enabled) 0.5f else 0.25f),
                    fontSize = fontDimensionResource(R.dimen.text_field),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // IconButton needs a non-null onClick, so a missing onIconClick becomes an empty lambda
        // and the button is disabled, while the icon is still drawn.
        iconRes?.let { id ->
            IconButton(
                onClick = onIconClick ?: {},
                modifier = Modifier.size(40.dp),
                enabled = onIconClick != null,
            ) {
                // Sized by common_icon_size inside the 40dp touch target, which matches the row
                // height.
                Icon(
                    painter = painterResource(id = id),
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
                    tint = MaterialTheme.colors.onSurface,
                )
            }
        }
    }
}

/**
 * Stateful form for plain strings: it holds the TextFieldValue itself, so cursor and selection
 * persist between recompositions while the caller only deals with text.
 */
@Composable
fun AppTextField(
    modifier: Modifier = Modifier,
    text: String,
    onTextChanged: (String) -> Unit,
    placeholder: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = defaultKeyboardOptions,
    enabled: Boolean = true,
    focusDirection: FocusDirection? = null,
    focusRequester: FocusRequester? = null,
    iconRes: Int? = null,
    onIconClick: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // Remembered once, with the cursor placed after the last character; for example, text "abc"
    // starts as TextRange(3). Later values of text do not reset this state here; the effect below
    // updates it.
    var state by remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }
    // Take over text changes from the caller while keeping the selection.
    LaunchedEffect(text) {
        // copy keeps the old selection and composition, and TextFieldValue clamps the selection to
        // the new length. A cursor at 5 becomes 3 if the caller shortens the text to "abc". After
        // typing, the caller echoes back text that already equals state's text, so this step
        // changes nothing.
        state = state.copy(text = text)
    }

    // Each edit is stored locally first and only its text is then reported, so the selection stays
    // inside this composable.
    AppTextField(
        modifier = modifier,
        text = state,
        onTextChanged = {
            state = it
            onTextChanged(it.text)
        },
        placeholder = placeholder,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        enabled = enabled,
        focusDirection = focusDirection,
        focusRequester = focusRequester,
        iconRes = iconRes,
        onIconClick = onIconClick,
        onDone = onDone,
        onClick = onClick,
    )
}
