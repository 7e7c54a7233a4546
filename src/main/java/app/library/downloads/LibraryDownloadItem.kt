/*
 * Renders one row of a downloads list for a document version, plus an info icon that opens a popup
 * with an error's readable text. LibraryDownloadItem reads version.loadingStatus in three places:
 * the status icon beside the title, whether the progress bar is drawn and in which color, and
 * which action button appears. loadingInfo supplies the bar's progress and the synchronizing flag,
 * which swaps the delete button for a spinner. The row keeps no download state of its own and
 * passes every tap back through its callback parameters, while ErrorWidget remembers only whether
 * its popup is open.
 */
package app.library.downloads

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotation.VersionLoadingInfo
import app.api.ApplicationError
import ui.common.ActionTextButton
import androidx.compose.material3.VerticalDivider
import coil.compose.rememberAsyncImagePainter
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.sqrtHalfInverse
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.getLocalFilePathForItem
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.library.card.LibraryCardCoverSizeWidget

/**
 * Shows an info icon that opens a dropdown holding the error's readable text; tapping outside the
 * menu closes it again.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ErrorWidget(
    modifier: Modifier = Modifier,
    applicationError: ApplicationError
) {
    // The open flag survives recomposition but starts closed again whenever the widget re-enters
    // composition, for example after the status leaves Error and later returns to it.
    var expanded by remember { mutableStateOf(false) }
    val errorText = applicationError.readableError()
    Box(modifier = modifier) {
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            IconButton(
                onClick = { expanded = true },
                content = { Icon(imageVector = Icons.Default.Info, contentDescription = null) }
            )
        }
        // The menu anchors to the enclosing Box, so it opens at the icon, pushed down by
        // space_medium.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.space_medium)),
            offset = DpOffset(0.dp, dimensionResource(id = R.dimen.space_medium))
        ) {
            Text(
                text = errorText,
                fontSize = fontDimensionResource(id = R.dimen.dropdown_item_font_size)
            )
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LibraryDownloadItem(
    modifier: Modifier = Modifier,
    version: DocumentVersion,
    loadingInfo: VersionLoadingInfo,
    onCoverClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onPauseClick: () -> Unit,
    onResumeClick: () -> Unit
) {
    // The row has a fixed height, which gives the weighted Spacer further down a bounded space to
    // fill.
    Row(
        modifier = modifier
            .height(dimensionResource(id = R.dimen.library_download_item_height))
            .background(MaterialTheme.colors.background)
    ) {
        // The Box stacks the size label on top of the cover image, and the whole cover area
        // answers to onCoverClick.
        Box(modifier = Modifier.clickable { onCoverClick() }) {
            // aspectRatio is width over height, so the cover's width is the fixed row height
            // multiplied by sqrtHalfInverse.
            Image(
                painter = rememberAsyncImagePainter(model = getLocalFilePathForItem(version)),
                contentDescription = version.title,
                modifier = Modifier
                    .aspectRatio(sqrtHalfInverse)
                    .background(MaterialTheme.colors.background),
                contentScale = ContentScale.Fit
            )
            LibraryCardCoverSizeWidget(
                modifier = Modifier.padding(dimensionResource(id = R.dimen.space_library_tile_labels)),
                version = version
            )
        }
        VerticalDivider(color = MaterialTheme.colors.onBackground.copy(alpha = 0.25f))
        Spacer(Modifier.width(dimensionResource(id = R.dimen.space_x2)))
        // weight(1f) gives the text column all the width left after the cover, the divider and the
        // two side spacers.
        Column(modifier = Modifier.weight(1f)) {
            Spacer(Modifier.height(dimensionResource(id = R.dimen.space_x2)))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted title takes the remaining row width and keeps the status icon at
                // the right end.
                Text(
                    text = version.title,
                    modifier = Modifier.weight(1f),
                    fontSize = fontDimensionResource(id = R.dimen.text_library_item_title_list),
                    fontWeight = FontWeight.Bold,
                )
                // Error is matched with an is check because it carries an error value. Paused and
                // Loaded are matched by equality, and every other status falls through to else.
                when (val status = version.loadingStatus) {
                    ExtendedLoadingStatus.Paused -> {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_pause),
                            contentDescription = null,
                            modifier = Modifier.size(dimensionResource(id = R.dimen.common_icon_size)),
                            tint = MaterialTheme.colors.onBackground
                        )
                    }
                    ExtendedLoadingStatus.Loaded -> {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_check),
                            contentDescription = null,
                            modifier = Modifier.size(dimensionResource(id = R.dimen.common_icon_size)),
                            tint = colorResource(id = R.color.success_color)
                        )
                    }
                    is ExtendedLoadingStatus.Error -> {
                        ErrorWidget(applicationError = status.error)
                    }
                    else -> {
                        // An empty box the size of the icons keeps the title's width close to what
                        // it has in the icon states.
                        Spacer(Modifier.size(dimensionResource(id = R.dimen.common_icon_size)))
                    }
                }
            }
            Spacer(Modifier.height(dimensionResource(id = R.dimen.space_x1)))
            // With a null description, only the text is skipped; the spacers around it still take
            // up their space.
            version.description?.let { description ->
                Text(
                    text = description,
                    fontSize = fontDimensionResource(id = R.dimen.text_library_item_description_list),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(dimensionResource(id = R.dimen.space_x2)))

            // The bar appears for every status except Loaded, so Paused, Error and any other
            // status keep showing how far the download got.
            if (version.loadingStatus != ExtendedLoadingStatus.Loaded) {
                LinearProgressIndicator(
                    progress = loadingInfo.progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dimensionResource(id = R.dimen.progress_height))
                        .clip(CircleShape),
                    color = if (version.loadingStatus == ExtendedLoadingStatus.InProgress) {
                        // Only InProgress gets the active color. Paused, Error and any other
                        // non-Loaded status show the same progress in the inactive color.
                        colorResource(id = R.color.progress_active)
                    } else {
                        colorResource(id = R.color.progress_inactive)
                    },
                    backgroundColor = colorResource(id = R.color.progress_background)
                )
            }
            // This weighted spacer pushes the action row to the bottom of the fixed-height column,
            // whether the description and progress bar are present or not.
            Spacer(Modifier.weight(1f))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Paused and Error both offer Resume, so retrying a failed download goes through
                // onResumeClick. Loaded and any other status show no button.
                when (val status = version.loadingStatus) {
                    ExtendedLoadingStatus.InProgress -> {
                        ActionTextButton(
                            text = stringResource(id = R.string.download_manager_pause_title),
                            onClick = { onPauseClick() }
                        )
                    }
                    ExtendedLoadingStatus.Paused,
                    is ExtendedLoadingStatus.Error -> {
                        ActionTextButton(
                            text = stringResource(id = R.string.download_manager_resume_title),
                            onClick = { onResumeClick() }
                        )
                    }
                    else -> {}
                }
                // Pushes the synchronizing label or the delete button to the right edge, even when
                // no action button is on the left.
                Spacer(Modifier.weight(1f))
                // While synchronizing, the delete button is replaced by the label and spinner, so
                // delete cannot be tapped during that time.
                if (loadingInfo.synchronizing) {
                    Text(
                        text = stringResource(id = R.string.download_manager_synchronization_title),
                        color = MaterialTheme.colors.onBackground.copy(alpha = 0.5f),
                        fontSize = fontDimensionResource(id = R.dimen.text_label_small),
                    )
                    // size(32.dp) comes before padding(8.dp), so 8dp is taken from each side and
                    // the ring is drawn in the inner 16dp.
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp).padding(8.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                        IconButton(
                            onClick = { onDeleteClick() },
                            content = { Icon(imageVector = Icons.Default.Delete, contentDescription = null) }
                        )
                    }
                }
            }
            Spacer(Modifier.height(dimensionResource(id = R.dimen.space_x1)))
        }
        // A trailing gap on the right keeps the text and buttons away from the row's edge.
        Spacer(Modifier.width(dimensionResource(id = R.dimen.space_x3)))
    }
}
