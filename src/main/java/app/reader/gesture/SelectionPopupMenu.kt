/*
 * Draws the floating menu for a text selection as a Compose Popup, placed from anchor coordinates
 * and a measured container height. selectionPopupMenu works out the popup's offset and then shows
 * one of three rows chosen by the appearance value the caller passes in: mainMenu, colorsMenu or
 * attachmentsMenu. Moving between rows is left to the caller through onAppearanceChanged, so the
 * caller keeps the current row and must feed it back in as appearance. textButton and
 * buttonDivider are shared pieces the rows use to draw their items.
 */
package app.reader.gesture

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

import app.annotation.ReaderState as StateOfContent

import de.peltetro.lookup.ui.util.dpToPx
import de.peltetro.lookup.ui.util.dpToPxFloat
import de.peltetro.lookup.ui.util.fontDimensionResource

import de.silkcodeapps.kohlhammer.feuerwehr.R

import kotlin.math.max
import kotlin.math.min

import reader.util.normalColorRes

/**
 * Builds the first row of actions. Each text button except the first has a divider before it. The
 * row scrolls sideways so that no item is cut off when the row is wider than the popup. The caller
 * only passes callbacks and flags, and any change of row happens in those callbacks.
 */
@Composable
private fun mainMenu(
    isFullyDownloaded: Boolean,
    hasAttachments: Boolean,
    isOnline: Boolean,
    onColorClick: () -> Unit,
    onAttachFileClick: () -> Unit,
    onAttachmentsClick: () -> Unit,
    onAddNoteClick: () -> Unit,
    addNoteEnabled: Boolean,
    onAddToFolderClick: () -> Unit,
    onSearchClick: () -> Unit,
    onCopyClick: () -> Unit,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // fillMaxHeight makes every item and divider use the popup's fixed height, so the dividers run
    // from top to bottom.
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The colour icon stays in the row when isFullyDownloaded is false. It gets no clicks and
        // is drawn at half alpha. Tint is Unspecified, so the drawable keeps its own colours.
        Icon(
            painter = painterResource(R.drawable.ic_colors),
            contentDescription = null,
            modifier = Modifier
                .fillMaxHeight()
                .clickable(enabled = isFullyDownloaded, onClick = { onColorClick() })
                .padding(horizontal = dimensionResource(R.dimen.space_x1))
                .alpha(if (isFullyDownloaded) 1.0f else 0.5f),
            tint = Color.Unspecified
        )

        // The see-attachments entry and its divider are shown only when hasAttachments is true.
        if (hasAttachments) {
            buttonDivider()
            textButton(
                text = stringResource(R.string.annotations_menu_see_attachments),
                onClick = { onAttachmentsClick() }
            )
        }

        buttonDivider()
        textButton(
            text = stringResource(R.string.annotations_menu_attach_file),
            enabled = isFullyDownloaded,
            onClick = { onAttachFileClick() }
        )
        // Adding a note needs two things: the content must be fully downloaded and the caller must
        // allow notes. If either is false, the button is shown but dimmed.
        buttonDivider()
        textButton(
            text = stringResource(R.string.annotations_menu_attach_note),
            enabled = isFullyDownloaded && addNoteEnabled,
            onClick = { onAddNoteClick() }
        )
        buttonDivider()
        textButton(
            text = stringResource(R.string.annotations_menu_add_to_folder),
            enabled = isFullyDownloaded,
            onClick = { onAddToFolderClick() }
        )
        // Search, copy and share have no enabled flag, so they work even when the content is not
        // fully downloaded.
        buttonDivider()
        textButton(
            text = stringResource(R.string.annotations_menu_search),
            onClick = { onSearchClick() }
        )
        buttonDivider()
        textButton(
            text = stringResource(R.string.annotations_menu_copy),
            onClick = { onCopyClick() }
        )
        buttonDivider()
        textButton(
            text = stringResource(R.string.annotations_menu_share),
            onClick = { onShareClick() }
        )
        // Delete is left out completely when isOnline is false. When online, it is still dimmed
        // until the content is fully downloaded.
        if (isOnline) {
            buttonDivider()
            textButton(
                text = stringResource(R.string.annotations_menu_delete),
                enabled = isFullyDownloaded,
                onClick = { onDeleteClick() }
            )
        }
    }
}

/**
 * Draws one text action that can be switched off. When enabled is false, the clickable modifier is
 * not added at all, so the box ignores taps. Only the text colour, at half alpha, shows that it is
 * disabled.
 */
@Composable
private fun textButton(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // clickable comes before padding in the chain, so the padded area around the text can also be
    // tapped.
    Box(
        modifier = (if (enabled) Modifier.clickable(onClick = { onClick() }) else Modifier)
            .padding(horizontal = dimensionResource(R.dimen.space_x1)),
        contentAlignment = Alignment.Center
    ) {
        val color = colorResource(R.color.reader_selection_popup_on_background)
        Text(
            text = text,
            color = if (enabled) color else color.copy(alpha = 0.5f),
            fontSize = fontDimensionResource(R.dimen.text_label_small),
        )
    }
}

/**
 * Draws a 1dp vertical line that fills the row's height, used between items in every row.
 */
@Composable
private fun buttonDivider() {
    Divider(
        modifier = Modifier
            .fillMaxHeight()
            .width(1.dp),
        color = colorResource(R.color.reader_selection_popup_divider)
    )
}

/**
 * Draws the attachment row: a back button, then four add buttons, each with its own enabled flag.
 * Every button has weight(1f), so the room left after the 1dp dividers is split evenly across the
 * five buttons.
 */
@Composable
private fun attachmentsMenu(
    onBackClick: () -> Unit,
    onAddImageClick: () -> Unit,
    addImageEnabled: Boolean,
    onRecordAudioClick: () -> Unit,
    recordAudioEnabled: Boolean,
    onAddLinkClick: () -> Unit,
    addLinkEnabled: Boolean,
    onAddPdfClick: () -> Unit,
    addPdfEnabled: Boolean,
) {
    Row(Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
        val iconColor = colorResource(R.color.reader_selection_popup_on_background)

        // The back button is always enabled and has no divider after it, unlike the buttons that
        // follow.
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.reader_selection_popup_back_button_size)),
                tint = iconColor
            )
        }
        // IconButton's enabled flag blocks clicks. The tint is dimmed by hand here because an
        // explicit tint is given to the Icon.
        IconButton(
            onClick = onAddImageClick,
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            enabled = addImageEnabled
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_image),
                contentDescription = null,
                tint = if (addImageEnabled) iconColor else iconColor.copy(alpha = 0.5f)
            )
        }
        buttonDivider()
        IconButton(
            onClick = onRecordAudioClick,
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            enabled = recordAudioEnabled
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_mic),
                contentDescription = null,
                tint = if (recordAudioEnabled) iconColor else iconColor.copy(alpha = 0.5f)
            )
        }
        buttonDivider()
        IconButton(
            onClick = onAddLinkClick,
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            enabled = addLinkEnabled
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_link_add),
                contentDescription = null,
                tint = if (addLinkEnabled) iconColor else iconColor.copy(alpha = 0.5f)
            )
        }
        buttonDivider()
        IconButton(
            onClick = onAddPdfClick,
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            enabled = addPdfEnabled
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_pdf),
                contentDescription = null,
                tint = if (addPdfEnabled) iconColor else iconColor.copy(alpha = 0.5f)
            )
        }
    }
}

/**
 * Draws the annotation-style row: a back button, four colour circles, then underline and
 * strikethrough icons. Each button passes one fixed StateOfContent value to onColorClick. The row
 * does not go back to the main row after a choice. Any change of appearance is up to the caller.
 */
@Composable
private fun colorsMenu(
    onBackClick: () -> Unit,
    onColorClick: (StateOfContent) -> Unit
) {
    Row(Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.reader_selection_popup_back_button_size)),
                tint = colorResource(R.color.reader_selection_popup_on_background)
            )
        }
        // Each circle's colour comes from normalColorRes for the same StateOfContent value that
        // its button sends, so a swatch always matches the value it reports.
        val stale = colorResource(normalColorRes(StateOfContent.Content.Stale))
        val partial = colorResource(normalColorRes(StateOfContent.Content.Partial))
        val cached = colorResource(normalColorRes(StateOfContent.Content.Cached))
        val full = colorResource(normalColorRes(StateOfContent.Content.Full))

        IconButton(
            onClick = { onColorClick(StateOfContent.Content.Stale) },
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            // The empty Box is just a filled circle of reader_selection_popup_button_size, used as
            // the swatch.
            Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.reader_selection_popup_button_size))
                    .background(stale, CircleShape)
            ) {}
        }
        IconButton(
            onClick = { onColorClick(StateOfContent.Content.Partial) },
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.reader_selection_popup_button_size))
                    .background(partial, CircleShape)
            ) {}
        }
        IconButton(
            onClick = { onColorClick(StateOfContent.Content.Cached) },
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.reader_selection_popup_button_size))
                    .background(cached, CircleShape)
            ) {}
        }
        IconButton(
            onClick = { onColorClick(StateOfContent.Content.Full) },
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.reader_selection_popup_button_size))
                    .background(full, CircleShape)
            ) {}
        }
        // The last two buttons send StateOfContent.Idle and StateOfContent.Empty rather than a
        // Content value. They show an icon instead of a colour swatch.
        IconButton(
            onClick = { onColorClick(StateOfContent.Idle) },
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_underline),
                contentDescription = null,
                tint = colorResource(R.color.reader_selection_popup_on_background)
            )
        }
        IconButton(
            onClick = { onColorClick(StateOfContent.Empty) },
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_strikethrough),
                contentDescription = null,
                tint = colorResource(R.color.reader_selection_popup_on_background)
            )
        }
    }
}

/**
 * Public entry point. It places the popup near the anchor and shows the row that matches
 * appearance. hasAttachments and isOnline default to true. The color and attach-file buttons, and
 * both back buttons, only call onAppearanceChanged. All other actions go straight to the caller's
 * callbacks.
 */
@Composable
fun selectionPopupMenu(
    anchorX: Float,
    anchorY: Float,
    anchorHeight: Float,
    appearance: SettingsTab,
    onAppearanceChanged: (SettingsTab) -> Unit,
    isFullyDownloaded: Boolean,
    hasAttachments: Boolean = true,
    isOnline: Boolean = true,
    onAnnotationTypeClick: (StateOfContent) -> Unit,
    onAddNoteClick: () -> Unit,
    addNoteEnabled: Boolean,
    onAddImageClick: () -> Unit,
    addImageEnabled: Boolean,
    onRecordAudioClick: () -> Unit,
    recordAudioEnabled: Boolean,
    onAddLinkClick: () -> Unit,
    addLinkEnabled: Boolean,
    onAddPdfClick: () -> Unit,
    addPdfEnabled: Boolean,
    onSeeAttachmentsClick: () -> Unit,
    onAddToFolderClick: () -> Unit,
    onSearchClick: () -> Unit,
    onCopyClick: () -> Unit,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // popupHeight and bottomSpacing are Dp values. They are turned into pixels with dpToPx
    // wherever they are compared with the pixel anchor values.
    val bottomSpacing = dimensionResource(R.dimen.space_x2)
    val popupHeight = dimensionResource(R.dimen.reader_selection_popup_height)
    val screenWidthPx = LocalConfiguration.current.screenWidthDp.dp.dpToPxFloat()

    // Both values start at 0 and are filled in by onSizeChanged after layout. Each update is a
    // state write, so the offsets are worked out again with the measured sizes.
    var popupWidth by remember { mutableStateOf(0.0f) }
    var containerHeight by remember { mutableStateOf(0.0f) }

    // Keep the popup inside the screen horizontally
    val popupX = if (anchorX + popupWidth > screenWidthPx) {
        screenWidthPx - popupWidth
    } else {
        anchorX
    }

    val topY = bottomSpacing.dpToPx()
    val bottomSpace = popupHeight + bottomSpacing
    // Above the anchor if there is room, else below it if that fits, else at the top
    val popupY = if (anchorY >= bottomSpace.dpToPx()) {
        min(containerHeight - bottomSpace.dpToPx(), anchorY - bottomSpace.dpToPx())
    } else if (popupHeight.dpToPx() + anchorHeight + bottomSpacing.dpToPx() <= containerHeight) {
        max(anchorHeight, 0f) + bottomSpacing.dpToPx()
    } else {
        topY
    }

    // The full-size Box is only there to measure the area the popup is placed in. Its height feeds
    // containerHeight and the choice of popupY.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { containerHeight = it.height.toFloat() }
    ) {
        // The popup is not shown until the container has been measured. Without this, popupY would
        // be worked out against a height of 0.
        if (containerHeight > 0) {
            // With TopStart alignment, the IntOffset is taken from the top-left of the parent
            // layout. Fractions of a pixel are cut off by toInt.
            Popup(alignment = Alignment.TopStart, offset = IntOffset(popupX.toInt(), popupY.toInt())) {
                // The popup's height is fixed at popupHeight, and its width comes from the row
                // inside it. That measured width goes back into popupX.
                Box(
                    modifier = Modifier
                        .height(popupHeight)
                        .background(
                            colorResource(R.color.reader_selection_popup_background),
                            RoundedCornerShape(3.dp)
                        )
                        .onSizeChanged { popupWidth = it.width.toFloat() }
                ) {
                    // Any appearance value other than these three draws an empty popup box.
                    when (appearance) {
                        SettingsTab.MAIN -> mainMenu(
                            isFullyDownloaded = isFullyDownloaded,
                            hasAttachments = hasAttachments,
                            isOnline = isOnline,
                            onColorClick = {
                                onAppearanceChanged(SettingsTab.COLORS)
                            },
                            onAttachFileClick = {
                                onAppearanceChanged(SettingsTab.ATTACHMENTS)
                            },
                            onAttachmentsClick = onSeeAttachmentsClick,
                            onAddNoteClick = onAddNoteClick,
                            addNoteEnabled = addNoteEnabled,
                            onAddToFolderClick = onAddToFolderClick,
                            onSearchClick = onSearchClick,
                            onCopyClick = onCopyClick,
                            onShareClick = onShareClick,
                            onDeleteClick = onDeleteClick
                        )

                        SettingsTab.COLORS -> colorsMenu(
                            onBackClick = {
                                onAppearanceChanged(SettingsTab.MAIN)
                            },
                            onColorClick = onAnnotationTypeClick
                        )

                        SettingsTab.ATTACHMENTS -> attachmentsMenu(
                            onBackClick = {
                                onAppearanceChanged(SettingsTab.MAIN)
                            },
                            onAddImageClick = onAddImageClick,
                            addImageEnabled = addImageEnabled,
                            onRecordAudioClick = onRecordAudioClick,
                            recordAudioEnabled = recordAudioEnabled,
                            onAddLinkClick = onAddLinkClick,
                            addLinkEnabled = addLinkEnabled,
                            onAddPdfClick = onAddPdfClick,
                            addPdfEnabled = addPdfEnabled,
                        )

                        else -> {}
                    }
                }
            }
        }
    }
}
