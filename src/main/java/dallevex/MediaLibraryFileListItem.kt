/*
 * Renders one file row in the media library list. Each row holds a thumbnail fetched from the
 * media API, the file name, an optional "new" badge and an optional download indicator. The
 * thumbnail comes from a URL built from the api_base_url string resource and the file id, and a
 * note icon stands in until it loads. The trailing download indicator depends on the status of the
 * passed download. While that status is in progress, tapping the indicator calls onCancelDownload
 * instead of the row's onClick.
 */
package dallevex

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ripple
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.annotation.FileNode
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import widget.MediaLibraryDownloadProgressWidget
import ui.common.RoundedTextLabelWidget
import api.auth.MediaApi

/**
 * Pass download as null when the file has no download, and no trailing indicator is drawn.
 */
@Composable
fun MediaLibraryFileListItem(
    modifier: Modifier = Modifier,
    item: FileNode.File2,
    download: app.annotation.MediaFileDownload?,
    onClick: () -> Unit,
    onCancelDownload: () -> Unit
) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .heightIn(min = dimensionResource(id = R.dimen.list_item_min_height))
            .padding(horizontal = spaces(3)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The request is rebuilt on every composition. The ic_note placeholder is shown until
        // loading succeeds, and it stays if loading fails.
        val iconBitmap = rememberAsyncImagePainter(
            ImageRequest.Builder(LocalContext.current)
                .data(MediaApi.mediaUrl(stringResource(R.string.api_base_url), item.id))
                .placeholder(R.drawable.ic_note)
                .build()
        )
        // Only the Success state counts as loaded. Loading and error states keep the placeholder
        // look.
        val isImageLoaded = iconBitmap.state is AsyncImagePainter.State.Success

        // Color.Unspecified keeps the loaded image's own colours. Until then, the note placeholder
        // is tinted onSurface like the other icons.
        Icon(
            painter = iconBitmap,
            contentDescription = null,
            modifier = Modifier.size(size = dimensionResource(id = R.dimen.common_icon_size)),
            tint = if (isImageLoaded) Color.Unspecified else MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.width(width = spaces(2)))
        // The weight lets the name fill the remaining width and ellipsise. Without it, a long name
        // could push the badge and download indicator out of the row.
        Text(
            text = item.name,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontDimensionResource(id = R.dimen.text_label_normal),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // The badge uses success_color for both its fill and its border.
        if (item.isNew) {
            Spacer(Modifier.width(width = spaces(2)))
            RoundedTextLabelWidget(
                label = stringResource(id = R.string.common_new),
                backgroundColor = colorResource(id = R.color.success_color),
                borderColor = colorResource(id = R.color.success_color),
                textColor = colorResource(id = R.color.label_text)

            )
        }


        // A spacer is added only when a download exists, so the name's weighted space reaches the
        // edge otherwise.
        if (download != null) {
            Spacer(Modifier.width(spaces(2)))

            // Only three statuses draw something. Any other status leaves just the spacer.
            when (download.status) {
                app.annotation.DownloadStatus.IN_PROGRESS -> {
                    // The interaction source is remembered so it survives recomposition while
                    // progress updates.
                    val interactionSource = remember { MutableInteractionSource() }
                    // The unbounded ripple lets the tap feedback spread past the widget's bounds.
                    // The widget has its own click target, separate from the row's onClick.
                    MediaLibraryDownloadProgressWidget(
                        progress = download.progress,
                        modifier = Modifier.clickable(
                            interactionSource = interactionSource,
                            indication = ripple(bounded = false),
                            onClick = onCancelDownload
                        )
                    )
                }

                // A failed download shows a warning icon at the end-icon size.
                app.annotation.DownloadStatus.ERROR -> {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_warning),
                        contentDescription = null,
                        modifier = Modifier.size(size = dimensionResource(id = R.dimen.list_item_end_icon_size))
                    )
                }

                // A finished download shows a check tinted with success_color.
                app.annotation.DownloadStatus.SUCCESS -> {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_check),
                        contentDescription = null,
                        modifier = Modifier.size(size = dimensionResource(id = R.dimen.list_item_end_icon_size)),
                        tint = colorResource(id = R.color.success_color)
                    )
                }

                else -> {}
            }
        }
    }

}
