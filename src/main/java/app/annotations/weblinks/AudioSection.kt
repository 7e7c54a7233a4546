/*
 * Shows the user's audio attachments as a horizontal row of cards, lets the user record a new clip
 * and plays a tapped clip in a popup. AudioSection holds two pieces of saveable state: whether the
 * recording popup is open, and which item is selected for playback. Both popups are drawn after
 * the attachment section. The list itself belongs to the caller: new recordings leave through
 * onAddClick as a Uri, and deletions leave through onDeleteClick. Playback gets its view model
 * from playAudioViewModel, keyed by the selected item's file Uri.
 */
package app.annotations.weblinks

import android.app.Activity
import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.annotation.Annotation2.AudioAnnotation
import app.entrypoint.EntryPoints
import app.reader.widget.PlayAudioPopup
import app.reader.widget.PlayAudioPopupViewModel
import app.reader.widget.RecordAudioPopup
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.getDurationMillis
import de.peltetro.lookup.ui.util.getFileUri
import de.peltetro.lookup.ui.util.formatDuration
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlin.math.roundToInt
import ui.common.advancedBackground
import ui.common.DeleteDropdown
import annotations.widget.DateTimeWidget

/**
 * editable controls both the add button and the long-press delete menu on each card; a
 * non-editable section only allows playback.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AudioSection(
    modifier: Modifier = Modifier,
    items: List<AudioAnnotation>,
    editable: Boolean,
    onAddClick: (Uri) -> Unit,
    onDeleteClick: (AudioAnnotation) -> Unit
) {
    val context = LocalContext.current
    // Set to true by the add button and cleared when the recording is cancelled or saved, so the
    // popup survives configuration changes.
    var isRecording by rememberSaveable { mutableStateOf(false) }
    // The saver turns the selection into a list for the saved state; with no selection, save
    // returns null and nothing is stored. Restore rebuilds the item from entries 0, 1 and 3; the
    // file uri string at index 2 is not passed back.
    var selectedItem by rememberSaveable(
        stateSaver = Saver<AudioAnnotation?, ArrayList<Comparable<*>>>(
            save = {
                it?.run {
                    // Every entry is a Comparable (Strings and a Long), which matches the saver's
                    // declared list type.
                    arrayListOf<Comparable<*>>(uuid, annotationUuid, getFileUri(it, context).toString(), updateTimestamp)
                }
            },
            restore = {
                // Saved as [uuid, annotationUuid, file uri, updateTimestamp]
                if (it.isEmpty()) null
                else AudioAnnotation(it[0] as String, it[1] as String, (it[3] as Long))
            }
        )
    ) { mutableStateOf<AudioAnnotation?>(null) }

    // The add button does not call onAddClick directly; it opens the recording popup, and
    // onAddClick fires only when a recording is saved.
    AttachmentsSection(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_sounds),
        showAddButton = editable,
        attachmentCount = items.size,
        onAddClick = { isRecording = true },
    ) {
        // With no items the section shows only its header and the add button, and no row is
        // created.
        if (items.isEmpty()) return@AttachmentsSection

        val listState = rememberLazyListState()
        // Holds the previous item count so growth can be told apart from shrinkage. For example, 3
        // to 4 items scrolls back to the start, while 4 to 3 after a delete leaves the scroll
        // position alone.
        val lastCount = remember { mutableStateOf(items.size) }
        LaunchedEffect(items.size) {
            if (items.size > lastCount.value) {
                listState.animateScrollToItem(0, 0)
            }
            // Updated after the comparison so that the next change is measured against the current
            // size.
            lastCount.value = items.size
        }

        LazyRow(
            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.space_x2)),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_x2_5)),
        ) {
            // Keying by uuid keeps each card's remembered state, such as the menu flag and the
            // cached duration, tied to its annotation when items are added or removed.
            items(items.size, key = { items[it].uuid }) {
                // The first and last cards carry their own edge spacers instead of using row
                // padding; with a single item, both spacers sit in the same entry.
                if (it == 0)
                    Spacer(Modifier.width(dimensionResource(R.dimen.space_x3)))
                val item = items[it]
                Box {
                    var menuExpanded by remember { mutableStateOf(false) }
                    // When editable is false, onLongClick is null, so the delete menu can never
                    // open; a tap always selects the item, which opens the playback popup below.
                    Column(
                        modifier = Modifier
                            .width(dimensionResource(R.dimen.content_attachment_preview_width))
                            .aspectRatio(1.42f)
                            .advancedBackground(
                                MaterialTheme.colorScheme.surface,
                                MaterialTheme.colorScheme.onSurface,
                                0.25f,
                                dimensionResource(R.dimen.rounded_corner_radius)
                            )
                            .clip(RoundedCornerShape(dimensionResource(R.dimen.space_x1)))
                            .combinedClickable(
                                onLongClick = if (editable) {
                                    { menuExpanded = true }
                                } else null,
                                onClick = { selectedItem = item }
                            ),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The duration is read once per card and cached. Milliseconds are
                        // converted to seconds and rounded, so 2400 ms shows as 2 and 2600 ms as
                        // 3.
                        val seconds by remember { mutableStateOf((getDurationMillis(item, context) / 1000f).roundToInt()) }
                        Text(
                            text = formatDuration(seconds),
                            fontSize = fontDimensionResource(R.dimen.text_label_normal)
                        )
                        Icon(
                            painter = painterResource(R.drawable.ic_play_circle),
                            contentDescription = null,
                            modifier = Modifier.padding(
                                top = spaces(0.5f),
                            )
                        )
                        DateTimeWidget(
                            modifier = Modifier
                                .padding(
                                    top = spaces(1.5f),
                                    bottom = spaces(0.75f)
                                ),
                            timestamp = item.updateTimestamp
                        )
                    }
                    // The dropdown sits in the same Box as the card so that it anchors to it;
                    // choosing delete only reports the item to the caller.
                    DeleteDropdown(menuExpanded, onDismiss = { menuExpanded = false }, onDeleteClick = { onDeleteClick(item) })
                }
                if (it == items.size - 1)
                    Spacer(Modifier.width(dimensionResource(R.dimen.space_x3)))
            }
        }
    }

    if (isRecording) {
        // On save, the new file's uri is forwarded first and then the popup closes.
        RecordAudioPopup(
            onCancel = { isRecording = false },
            onSave = { uri ->
                onAddClick(uri)
                isRecording = false
            }
        )
    }

    // The uri is recomputed on every composition from the selection; null means no popup, and
    // dismissing clears the selection.
    val uri = selectedItem?.let { getFileUri(it, context) }
    uri?.let {
        val viewModel = playAudioViewModel(it)
        PlayAudioPopup(
            viewModel = viewModel,
            onDismiss = { selectedItem = null }
        )
    }
}

/**
 * Casts the current context to Activity, which throws if the composition is not hosted in one. It
 * takes the injected factory from the activity's entry point and binds it to the uri. The view
 * model store key is the uri string, so each file gets its own view model and selecting the same
 * file again reuses the existing one.
 */
@Composable
fun playAudioViewModel(uri: Uri): PlayAudioPopupViewModel {
    val mainActivity = LocalContext.current as Activity
    val factory = EntryPoints
        .fromActivity(mainActivity, MainActivity.EntryPoint::class.java)
        .playAudioViewModelFactory()
    val playAudioViewModelFactory = PlayAudioPopupViewModel.provideFactory(factory, uri)
    return viewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
        key = uri.toString(),
        factory = playAudioViewModelFactory
    )
}
