/*
 * Shows a popup that lists installations with a leading message, where each row can be swiped to
 * reveal a delete action. When limitExceeded is true, a single fixed item replaces the device
 * rows. Two pieces of remembered state work together: selectedIndex keeps at most one row
 * revealed, and setting selectedItem from a row's delete action opens a confirmation alert.
 * Confirming passes that installation to onDelete, and cancelling clears both states so the row
 * closes again.
 */
package app.picker

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import account.widget2.HorizontalDivider
import app.annotation.Installation
import app.dialog.DeassociationConfirmationAlert
import de.silkcodeapps.kohlhammer.feuerwehr.R
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import ui.common.SwipeToDelete

@Composable
internal fun InstallationsLimitExceededPopup(
    installations: List<Installation>,
    limitExceeded: Boolean,
    message: String,
    deleteConfirmationMessage: String,
    onDelete: (Installation) -> Unit,
    onClose: () -> Unit,
) {
    // The same onClose handler is passed twice, so both close paths offered by CustomPopup behave
    // the same.
    CustomPopup(stringResource(R.string.popup_title_devices), onClose, onClose) {
        // Read once so that the message text and its line height use the same size.
        val fontSize = fontDimensionResource(R.dimen.text_label_small)
        // Index of the row whose delete action is currently revealed
        var selectedIndex by remember { mutableStateOf<Int?>(null) }
        // Installation awaiting delete confirmation
        var selectedItem by remember { mutableStateOf<Installation?>(null) }
        LazyColumn(
            modifier = Modifier.clip(
                RoundedCornerShape(bottomStart = spaces(3), bottomEnd = spaces(3))
            )
        ) {
            item {
                Text(
                    text = message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = spaces(3), vertical = spaces(3)),
                    fontSize = fontSize,
                    textAlign = TextAlign.Center,
                    lineHeight = fontSize * 1.6666666f,
                )
                HorizontalDivider()
            }
            if (limitExceeded) {
                // Replaces every per-installation row while the limit is exceeded.
                item(content = InstallationsLimitPopupSingletons.limitExceededLambda1)
            } else {
                // Keying by installationId lets each row's swipe state follow its installation
                // when the list changes, and Compose requires these keys to be unique.
                items(
                    installations.size,
                    key = { installations[it].installationId },
                ) { index ->
                    val device = installations[index]
                    // A row is revealed only when its index equals selectedIndex, so a null
                    // selection shows every row closed.
                    SwipeToDelete(
                        isRevealed = selectedIndex?.let { it == index } ?: false,
                        onRevealed = {
                            selectedIndex = when {
                                // Revealing a row takes over the selection, which closes any other
                                // open row.
                                it -> index
                                // A close event clears the selection only for the row that owns
                                // it. For example, if row 2 is open and row 0 reports closed, row
                                // 2 stays open.
                                selectedIndex?.let { it == index } == true -> null
                                else -> selectedIndex
                            }
                        },
                        onDelete = { selectedItem = device },
                    ) {
                        Text(
                            text = device.getDescription(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = spaces(3), vertical = spaces(2)),
                            fontSize = fontDimensionResource(R.dimen.text_label_normal),
                        )
                    }
                    HorizontalDivider()
                }
            }
            // Appended after the rows in both branches.
            item(content = InstallationsLimitPopupSingletons.limitExceededLambda2)
        }
        // Drawn outside the list, so the alert appears whenever selectedItem is set, whatever the
        // scroll position.
        selectedItem?.let { device ->
            DeassociationConfirmationAlert(
                message = deleteConfirmationMessage,
                onConfirm = { onDelete(device) },
                onCancelOrDismiss = {
                    selectedItem = null
                    selectedIndex = null
                },
            )
        }
    }
}
