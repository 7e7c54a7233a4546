/*
 * Shows image attachments as a horizontal strip of preview cards inside an attachments section
 * that supplies the title, item count and add button. Each card loads its picture from a file URI,
 * crops it to fill the card, and shows the annotation's update time beneath it. A tap passes the
 * item to the caller. When editing is allowed, a long press opens a delete menu. When the list
 * grows, the strip scrolls back to its start.
 */
package app.annotations.weblinks

import android.content.Context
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.annotation.Annotation2.ImageAnnotation
import coil.compose.AsyncImage
import de.peltetro.lookup.ui.util.getFileUri
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.advancedBackground
import ui.common.DeleteDropdown
import annotations.widget.DateTimeWidget

/**
 * The editable flag controls both whether the add button is shown and whether a long press opens
 * the delete menu.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ImagesSection(
    modifier: Modifier = Modifier,
    items: List<ImageAnnotation>,
    editable: Boolean,
    onAddClick: () -> Unit,
    onItemClick: (ImageAnnotation) -> Unit,
    onDeleteClick: (ImageAnnotation) -> Unit
) {
    val context = LocalContext.current

    AttachmentsSection(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_pictures),
        showAddButton = editable,
        attachmentCount = items.size,
        onAddClick = onAddClick
    ) {
        // An empty list still shows the section header and add button but no strip. Returning here
        // means no list state is remembered while the list is empty.
        if (items.isEmpty()) {
            return@AttachmentsSection
        }
        val listState = rememberLazyListState()
        // Holds the item count from the last time the effect ran. Starting it at the current size
        // keeps the first composition from scrolling.
        var readCount: Int by remember { mutableStateOf(items.size) }

        // This reruns only when the count changes. Going from 3 to 4 items scrolls to index 0 and
        // stores 4. Going from 4 to 3 skips the scroll and just stores 3.
        LaunchedEffect(items.size) {
            if (items.size > readCount) {
                // scroll to the first item when items were added
                listState.animateScrollToItem(0)
            }
            readCount = items.size
        }

        LazyRow(
            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.space_x2)),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_x2_5)),
        ) {
            // Keying by uuid ties each card's remembered menu state to its annotation rather than
            // its position, so inserting an item does not move an open menu. Compose lazy lists
            // reject duplicate keys, so uuids must be unique.
            items(
                count = items.size,
                key = { index -> items[index].uuid }
            ) { index ->
                if (index == 0) Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x3)))

                // TopStart alignment anchors the dropdown at the card's top-left corner.
                Box(contentAlignment = Alignment.TopStart) {
                    var expanded by remember { mutableStateOf(false) }

                    // The card's height comes from the aspect ratio, so a 142dp width gives a
                    // 100dp height. A null long-click handler makes long presses do nothing when
                    // the section is not editable.
                    Column(
                        modifier = Modifier
                            .advancedBackground(
                                MaterialTheme.colorScheme.primaryContainer,
                                MaterialTheme.colorScheme.tertiary,
                                0.25f,
                                dimensionResource(R.dimen.rounded_corner_radius)
                            )
                            .width(width = dimensionResource(R.dimen.content_attachment_preview_width))
                            .aspectRatio(1.42f)
                            .clip(RoundedCornerShape(dimensionResource(R.dimen.space_x1)))
                            .combinedClickable(
                                onClick = { onItemClick(items[index]) },
                                onLongClick = if (editable) {
                                    { expanded = true }
                                } else null
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Weight 1 gives the image all the card height left after the timestamp
                        // row.
                        AsyncImage(
                            model = getFileUri(items[index], context),
                            contentDescription = null,
                            modifier = Modifier.weight(1f),
                            contentScale = ContentScale.Crop
                        )
                        DateTimeWidget(
                            modifier = Modifier.padding(vertical = spaces(0.75f)),
                            timestamp = items[index].updateTimestamp
                        )
                    }
                    // The menu is a sibling of the card, not a child, so it is not cut off by the
                    // card's clip.
                    DeleteDropdown(
                        expanded = expanded,
                        onDismiss = { expanded = false },
                        onDeleteClick = { onDeleteClick(items[index]) }
                    )
                }
                // Together with the leading spacer, this pads only the strip's two outer ends.
                // With a single item, both spacers appear around that one card.
                if (index == items.size - 1) Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x3)))
            }
        }
    }
}
