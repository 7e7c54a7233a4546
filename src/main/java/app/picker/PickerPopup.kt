/*
 * Shows a modal dialog that lists items as checkbox rows and reports the chosen keys. The
 * selection is held as a list of keys, built from getKey, in saveable state. Each row's checkbox
 * adds or removes its key from that list. The cross button in the top bar passes the current list
 * to onItemsSelected.
 */
package app.picker

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.Dialog
import de.peltetro.lookup.ui.util.Dialogs
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ListItemCheckbox
import ui.common.ActionButton
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.dialogBackground

/**
 * The padding value sets the dialog's outer width and height, not any inner spacing.
 */
@Composable
fun <T, K : Any> PickerPopup(
    title: String,
    items: List<T>,
    initialSelection: List<K>,
    getKey: (T) -> K,
    getTitle: @Composable (T) -> String,
    padding: DpSize = Dialogs.smallSize,
    startButton: @Composable () -> Unit = { },
    allowEmptySelection: Boolean = true,
    onItemsSelected: (List<K>) -> Unit,
) {
    // The initialSelection value is read only when this state is first created, so later changes
    // to that argument do not reset the checked rows.
    var selection by rememberSaveable {
        mutableStateOf(initialSelection)
    }
    // The dismiss callback is empty, so back presses and taps outside change nothing here; only
    // the cross button reports a result.
    Dialog(onDismissRequest = { }) {
        ScreenScaffold(
            modifier = Modifier
                .size(padding.width, padding.height)
                .dialogBackground(),
            topBar = {
                TopAppBar(
                    title = title,
                    startButtons = listOf(
                        startButton
                    ),
                    actions = listOf {
                        // There is no cancel path, so every toggle made is delivered when this
                        // button is pressed.
                        ActionButton(
                            icon = R.drawable.ic_cross,
                            onClick = { onItemsSelected(selection) }
                        )
                    },
                    backgroundColor = Color.Transparent
                )
            }
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // Rows are keyed by getKey, so keys must be unique within items; LazyColumn
                // rejects duplicate keys.
                items(
                    items, key = {
                        getKey(it)
                    }
                ) { item ->
                    ListItemCheckbox(
                        title = getTitle(item),
                        checked = getKey(item) in selection,
                        onCheckChanged = { checked ->
                            selection = if (checked) {
                                // The new key is appended, so the list follows tap order rather
                                // than item order: with [a], checking b gives [a, b].
                                selection + getKey(item)
                            } else if (allowEmptySelection || selection.size > 1) {
                                // With allowEmptySelection false and selection [a], unchecking a
                                // keeps [a], while [a, b] becomes [b].
                                selection - getKey(item)
                            } else {
                                // the last selected item stays selected unless an empty selection is allowed
                                selection
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A divider is drawn after every row, including the last one.
                    Divider(color = MaterialTheme.colors.primary.copy(alpha = 0.5f))
                }
            }
        }
    }
}
