/*
 * Shows a list of web-link annotations inside an attachments section, with swipe-to-delete rows
 * and popups for adding or editing a link. The composable itself holds only UI state: whether the
 * add popup is open and which link is being edited. Every data change leaves through the
 * callbacks. Which row is swiped open is set by the caller through `annotation` and reported back
 * through `onRevealed`. Entered text is trimmed and turned into a Uri before it reaches onAddLink
 * or onEditLink.
 */
package app.annotations.weblinks

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.core.net.toUri
import annotations.widget.DateTimeWidget
import app.annotation.Annotation2 as Annotation
import app.reader.widget.WeblinkAttachmentPopup
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.SwipeToDelete

@Composable
fun WeblinksSection(
    modifier: Modifier = Modifier,
    items: List<Annotation.LinkAnnotation>,
    editable: Boolean,
    onAddLink: (url: Uri) -> Unit,
    onWeblinkClick: (Annotation.LinkAnnotation) -> Unit,
    onEditLink: (Annotation.LinkAnnotation, newUrl: Uri) -> Unit,
    onDeleteClick: (Annotation.LinkAnnotation) -> Unit,
    annotation: Annotation?,
    onRevealed: (Annotation.LinkAnnotation?) -> Unit,
) {
    // Kept with rememberSaveable, so an open add popup is shown again after the activity is
    // recreated.
    val isAddLinkEnabled = rememberSaveable { mutableStateOf(false) }
    // Holds the link being edited, or null when no edit popup is shown. The custom Saver stores
    // only uuid, annotationUuid and the URI string. It rebuilds a LinkAnnotation from those three
    // entries, and an empty list restores as null.
    val editWeblink = rememberSaveable(
        stateSaver = Saver<Annotation.LinkAnnotation?, ArrayList<String>>(
            save = { it?.run { arrayListOf(uuid, annotationUuid, uri.toString()) } },
            restore = { if (it.isEmpty()) null else Annotation.LinkAnnotation(it[0], it[1], it[2].toUri()) }
        )
    ) {
        mutableStateOf<Annotation.LinkAnnotation?>(null)
    }

    // The add button appears only when editable is true, and tapping it opens the add popup below.
    AttachmentsSection(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_weblinks),
        showAddButton = editable,
        attachmentCount = items.size,
        onAddClick = { isAddLinkEnabled.value = true }
    ) {
        Column {
            for ((index, linkAnnotation) in items.withIndex()) {
                // A row counts as revealed only when its link equals the caller's `annotation`.
                // Revealing a row reports that link, and hiding it reports null. Deleting a row
                // also reports null, so no removed item stays marked as revealed.
                SwipeToDelete(
                    key = linkAnnotation.uuid,
                    enabled = editable,
                    isRevealed = linkAnnotation == annotation,
                    onRevealed = { revealed -> onRevealed(if (revealed) linkAnnotation else null) },
                    onDelete = {
                        onDeleteClick(linkAnnotation)
                        onRevealed(null)
                    },
                ) {
                    // A tap on the row body goes to onWeblinkClick. The edit icon handles its own
                    // click separately.
                    Row(
                        modifier = Modifier.clickable {
                            onWeblinkClick(linkAnnotation)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives this column the remaining width, which keeps the edit
                        // icon at the end of the row.
                        Column(modifier = Modifier
                            .padding(
                                start = dimensionResource(R.dimen.space_x3),
                                top = dimensionResource(R.dimen.space_x2_5),
                                bottom = dimensionResource(R.dimen.space_x2_5)
                            )
                            .weight(1f)) {
                            DateTimeWidget(timestamp = linkAnnotation.updateTimestamp)
                            Text(
                                text = linkAnnotation.uri.toString(),
                                modifier = Modifier
                                    .padding(top = spaces(1)),
                                textAlign = TextAlign.Start,
                                fontSize = fontDimensionResource(R.dimen.text_label_normal)
                            )
                        }
                        // The edit icon appears only in editable mode. Setting editWeblink is what
                        // opens the edit popup.
                        if (editable) {
                            IconButton(
                                onClick = { editWeblink.value = linkAnnotation }
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.Edit,
                                    contentDescription = null
                                )
                            }
                        }
                    }
                }
                // Dividers go only between rows. With three items, one follows index 0 and one
                // follows index 1, but none follows index 2.
                if (index < items.size - 1) {
                    Divider(
                        modifier = Modifier.padding(
                            horizontal = dimensionResource(R.dimen.space_x3)
                        ),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                    )
                }
            }
        }

        // Confirming or cancelling sets the flag to false, which removes the popup. Trimming first
        // keeps spaces around the typed text out of the Uri.
        if (isAddLinkEnabled.value) {
            // add new weblink
            WeblinkAttachmentPopup(
                title = R.string.popup_title_weblink_add,
                onConfirmClick = {
                    onAddLink(it.trim().toUri())
                    isAddLinkEnabled.value = false
                },
                onCancelClick = {
                    isAddLinkEnabled.value = false
                }
            )
        }
        // The popup is prefilled with the current URI. Confirming passes the original annotation
        // and the new Uri to onEditLink, then clears editWeblink, which closes the popup.
        editWeblink.value?.let { weblinkAnnotation ->
            // edit weblink
            WeblinkAttachmentPopup(
                title = R.string.popup_title_weblink_edit,
                text = weblinkAnnotation.uri.toString(),
                onConfirmClick = {
                    onEditLink(weblinkAnnotation, it.trim().toUri())
                    editWeblink.value = null
                },
                onCancelClick = {
                    editWeblink.value = null
                }
            )
        }
    }
}
