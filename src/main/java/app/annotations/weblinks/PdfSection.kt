/*
 * Shows a horizontally scrolling strip of PDF attachment cards inside an AttachmentsSection. Its
 * add button opens the system content picker filtered to PDFs, and the picked file's display name
 * and Uri go to onAddPdf, so the caller owns and updates the list. Each card shows the title, an
 * icon and the update time. A tap reports the item, and a long-press, allowed only when enabled,
 * opens a delete dropdown. When the list grows, the strip animates back to its first card.
 */
package app.annotations.weblinks

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.annotation.Annotation2.TitleAnnotation
import de.peltetro.lookup.ui.util.getDisplayName
import de.peltetro.lookup.ui.util.spaces
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.advancedBackground
import ui.common.DeleteDropdown
import annotations.widget.DateTimeWidget

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PdfSection(
    modifier: Modifier = Modifier,
    items: List<TitleAnnotation>,
    enabled: Boolean,
    onAddPdf: (String, Uri) -> Unit,
    onItemClick: (TitleAnnotation) -> Unit,
    onDeleteClick: (TitleAnnotation) -> Unit,
) {
    val context = LocalContext.current
    // The GetContent result is null when the user cancels the picker, so nothing is added. A
    // missing display name is passed on as an empty string.
    val pickPdf = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            val name: String? = it.getDisplayName(context)
            onAddPdf(name.orEmpty(), it)
        }
    }

    // enabled governs both the add button here and the long-press delete menu below. The count is
    // passed even when the list is empty.
    AttachmentsSection(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_pdf),
        showAddButton = enabled,
        onAddClick = { pickPdf.launch("application/pdf") },
        attachmentCount = items.size
    ) {
        // On an empty list nothing below is composed, so the remembered list state and scrollIndex
        // are dropped. They are created again with the new size, which means going from zero to
        // one item triggers no scroll.
        if (items.isEmpty()) return@AttachmentsSection

        val listState = rememberLazyListState()
        // scrollIndex keeps the size from the last effect run. Starting at the current size stops
        // the first composition from scrolling.
        var scrollIndex by remember { mutableStateOf(items.size) }
        // Scroll back to the start when an item was added
        LaunchedEffect(items.size) {
            // Example: growing from 3 to 4 items gives 4 > 3, so the strip scrolls to index 0.
            // Shrinking from 4 to 3 after a delete does not scroll, and scrollIndex becomes 3
            // either way.
            if (items.size > scrollIndex) {
                listState.animateScrollToItem(0)
            }
            scrollIndex = items.size
        }

        LazyRow(
            Modifier
                .padding(vertical = dimensionResource(R.dimen.space_x2)),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_x2_5)),
        ) {
            // Keying by uuid keeps each card's remembered expanded flag tied to its item when
            // items are added or removed. The uuids must be unique within the list.
            itemsIndexed(items, key = { _, item -> item.uuid }) { index, item ->
                // Start padding, nur vor dem ersten item
                if (index == 0) {
                    // The leading gap is part of the first item, not padding on the row, so it
                    // scrolls away together with the cards.
                    Spacer(
                        Modifier
                            .width(dimensionResource(R.dimen.space_x3))
                    )
                }
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // Each card has its own menu flag, kept per uuid key.
                    var expanded by remember { mutableStateOf(false) }

                    // Passing a null onLongClick when disabled removes long-press handling, so the
                    // delete dropdown cannot open. A plain click always reports the item.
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
                            .clip(RoundedCornerShape(5.dp))
                            .combinedClickable(
                                onLongClick = if (enabled) {
                                    { expanded = true }
                                } else null,
                                onClick = { onItemClick(item) }
                            ),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Long titles are cut to two centred lines ending in an ellipsis.
                        Text(
                            text = item.title,
                            modifier = Modifier.padding(
                                start = dimensionResource(R.dimen.space_x2),
                                end = dimensionResource(R.dimen.space_x2)
                            ),
                            fontSize = fontDimensionResource(R.dimen.text_label_very_small),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        Icon(
                            painter = painterResource(R.drawable.ic_note),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(top = spaces(0.5f))
                                .size(36.dp)
                        )
                        // The card shows the item's update timestamp, not a creation time.
                        DateTimeWidget(
                            timestamp = item.updateTimestamp,
                            modifier = Modifier.padding(top = spaces(1.5f), bottom = spaces(0.75f))
                        )
                    }

                    // The dropdown sits in the same Box as the card, anchored at its top-start.
                    // Dismissing it clears the flag, and choosing delete hands the item to
                    // onDeleteClick.
                    DeleteDropdown(
                        expanded = expanded,
                        onDismiss = { expanded = false },
                        onDeleteClick = { onDeleteClick(item) }
                    )
                }

                // End padding nachher, nur für das letzte item
                if (index == items.size -1) {
                    // With a single item, index 0 is also the last index, so that item gets both
                    // the leading and the trailing gap.
                    Spacer(
                        Modifier
                            .width(dimensionResource(R.dimen.space_x3))
                    )
                }
            }
        }
    }
}
