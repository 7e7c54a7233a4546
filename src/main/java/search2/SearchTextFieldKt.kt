/*
 * Builds search fields on AppTextField for either TextFieldValue or String queries, both with a
 * Search keyboard action. An empty query shows a search icon with no icon handler; otherwise a
 * cross icon appears, and tapping it runs a clear helper.
 */
package search2

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun SearchTextFieldValue(
    modifier: Modifier = Modifier,
    label: String? = null,
    query: TextFieldValue,
    actionId: (() -> Unit)? = null,
    onQueryChanged: (TextFieldValue) -> Unit,
    onClear: (() -> Unit)? = null
) {
    // The query text is never null here, so isNullOrEmpty acts as isEmpty: for text "ab" the cross
    // shows and its tap sends an empty TextFieldValue.
    AppTextField(
        modifier = modifier,
        text = query,
        onTextChanged = onQueryChanged,
        placeholder = label,
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Search
        ),
        onClick = actionId,
        iconRes = if (query.text.isNullOrEmpty()) R.drawable.ic_search else R.drawable.ic_cross,
        onIconClick = if (query.text.isNullOrEmpty()) null else { ->
            clearValueQuery(onQueryChanged, onClear)
        }
    )
}

@Composable
fun SearchTextFieldString(
    modifier: Modifier = Modifier,
    label: String? = null,
    query: String,
    actionId: (() -> Unit)? = null,
    onQueryChanged: (String) -> Unit,
    onClear: (() -> Unit)? = null
) {
    AppTextField(
        modifier = modifier,
        text = query,
        onTextChanged = onQueryChanged,
        placeholder = label,
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Search
        ),
        onClick = actionId,
        iconRes = if (query.isEmpty()) R.drawable.ic_search else R.drawable.ic_cross,
        onIconClick = if (query.isEmpty()) null else { ->
            clearStringQuery(onQueryChanged, onClear)
        }
    )
}

/**
 * The empty string is reported before onClear runs, and a null onClear is simply skipped.
 */
private fun clearStringQuery(
    onQueryChanged: (String) -> Unit,
    onClear: (() -> Unit)?
) {
    onQueryChanged("")
    onClear?.invoke()
}

private fun clearValueQuery(
    onQueryChanged: (TextFieldValue) -> Unit,
    onClear: (() -> Unit)?
) {
    // A default TextFieldValue has empty text and a zero selection, so the cursor is reset along
    // with the text.
    onQueryChanged(TextFieldValue())
    onClear?.invoke()
}
