/*
 * Builds a vertical column of action rows for a media item, picking the rows from the kind of item
 * and the state of its download. Link items get one row that passes the item's link to the caller.
 * Other items show a download row when there is no download record, and otherwise rows that match
 * the download status. Every action goes out through a callback, so the caller owns downloading,
 * opening and deleting, and passes the new download state back in on recomposition.
 */
package widget

import account.widget2.HorizontalDivider
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.annotation.DownloadStatus
import app.annotation.MediaFileDownload
import app.annotation.SearchItem
import app.ui.widget.RowButton
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * The content slot defaults to a divider and is drawn only between the open and delete rows of a
 * finished download, so a caller's content is never shown in any other state.
 */
@Composable
fun MediaFileButtonSection(
    modifier: Modifier = Modifier,
    metadata: SearchItem.ItemBase,
    download: MediaFileDownload?,
    onDownloadClick: () -> Unit,
    onLinkClick: (String) -> Unit,
    onOpenClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onCancelClick: () -> Unit,
    content: @Composable () -> Unit = {
        HorizontalDivider()
    }
) {

    Column(
        modifier = modifier
    ) {

        // The link check runs first, so a link item never shows download rows even when a non-null
        // download is passed.
        when (metadata) {
            is SearchItem.LinkItem -> RowButton(
                text = stringResource(R.string.media_library_details_action_open_link),
                onClick = { onLinkClick(metadata.link) },
                iconId = R.drawable.ic_box
            )
            else -> {
                // A null download means no download record exists yet, so the only action offered
                // is to start one.
                if (download == null)
                    RowButton(
                        text = stringResource(R.string.common_download),
                        onClick = onDownloadClick,
                        iconId = R.drawable.ic_download
                    )
                else {
                    // Statuses other than the three below fall through to the empty branch, which
                    // leaves the column with no rows.
                    when (download.status) {
                        // While a download is in progress, tapping the row calls the cancel
                        // callback rather than the download callback, and the download's progress
                        // drives the ring shown as the icon.
                        DownloadStatus.IN_PROGRESS -> RowButton(
                            text = stringResource(R.string.common_downloading),
                            onClick = onCancelClick,
                            iconId = R.drawable.ic_download,
                            icon = {
                                MediaLibraryDownloadProgressWidget(
                                    progress = download.progress
                                )
                            }
                        )
                        // Retry reuses the download callback, so the caller restarts an errored
                        // download the same way it starts a new one.
                        DownloadStatus.ERROR -> RowButton(
                            text = stringResource(R.string.common_retry),
                            onClick = onDownloadClick,
                            iconId = R.drawable.ic_redo,
                        )
                        DownloadStatus.SUCCESS -> {
                            RowButton(
                                text = stringResource(R.string.media_library_details_action_open),
                                onClick = onOpenClick,
                                iconId = R.drawable.ic_open
                            )
                            content()
                            RowButton(
                                text = stringResource(R.string.common_delete),
                                onClick = onDeleteClick,
                                iconId = R.drawable.ic_delete
                            )
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
