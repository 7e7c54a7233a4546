/*
 * Draws a library item's cover tile: an image loaded asynchronously inside a box of fixed aspect
 * ratio, overlaid either by a loading indicator or by labels for size, trial status and rent
 * expiry. The overload taking a LibraryItem unpacks its fields and delegates to the main overload,
 * which composes the size and rent-notice label composables defined here. A load error from the
 * image loader is kept in remembered state and gives the image a tinted background.
 */
package app.library.card

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.filter.LibraryItem
import app.filter.getThumbnailKey
import coil.compose.SubcomposeAsyncImage
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.formatItemSize
import de.peltetro.lookup.ui.util.sqrtHalfInverse
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.LoadingWidget
import ui.common.RoundedTextLabelWidget
import ui.common.ThemedRoundedTextLabelWidget
import java.text.DateFormat
import java.util.Date

@Composable
fun LibraryCardCoverRentNotificationWidget(
    modifier: Modifier = Modifier,
    timestamp: Long,
) {
    // The timestamp is read as epoch milliseconds, and SHORT style follows the device's default
    // locale, so the text differs between devices.
    val date = Date(timestamp)
    val dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date)

    // The formatted date fills the string resource's format argument, and the text and border
    // share the onPrimaryContainer colour.
    RoundedTextLabelWidget(
        label = stringResource(R.string.in_app_purchase_expiration_notification_message, dateString),
        backgroundColor = MaterialTheme.colorScheme.primaryContainer,
        textColor = MaterialTheme.colorScheme.onPrimaryContainer,
        borderColor = MaterialTheme.colorScheme.onPrimaryContainer,
        modifier = modifier
    )
}


@Composable
fun LibraryCardCoverSizeWidget(
    modifier: Modifier = Modifier,
    version: app.annotation.DocumentVersion
) {
    // When formatItemSize returns null, nothing is composed, so no empty label is drawn.
    val formattedSize = version.formatItemSize(LocalContext.current)
    if (formattedSize != null) {
        ThemedRoundedTextLabelWidget(
            label = formattedSize,
            modifier = modifier
        )
    }
}

@Composable
fun LibraryCardCoverWidget(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    isLoading: Boolean
) {
    // The thumbnail key becomes the image model, the single-version flag becomes the trial marker,
    // and the document's notificationTime becomes the date of the rent notice.
    LibraryCardCoverWidget(
        modifier = modifier,
        title = libraryItem.getThumbnailKey(),
        version = libraryItem.displayVersion,
        isTrial = libraryItem.isSingleVersionFlagged,
        isLoading = isLoading,
        expirationDate = libraryItem.document.notificationTime
    )
}

@Composable
fun LibraryCardCoverWidget(
    modifier: Modifier = Modifier,
    title: String?,
    version: app.annotation.DocumentVersion?,
    isTrial: Boolean,
    isLoading: Boolean,
    expirationDate: Long? = null
) {
    // Set once the cover image fails to load; the cover then gets a background
    val coverReady = remember { mutableStateOf(false) }
    // The tile's height follows its width through sqrtHalfInverse, and children default to
    // top-start, which places the size label in the top-left corner.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier.aspectRatio(sqrtHalfInverse)
    ) {
        // A null contentDescription treats the cover as decorative for accessibility services.
        SubcomposeAsyncImage(
            model = title,
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = when {
                // The background is added while loading or after an error, so the tile shows a
                // tinted area instead of blank space; a successful load outside loading leaves it
                // off.
                isLoading || coverReady.value -> Modifier.matchParentSize().align(Alignment.Center).background(Colors.primaryBackgroundColorWithAlpha())
                else -> Modifier.matchParentSize().align(Alignment.Center)
            },
            loading = { LoadingWidget(modifier = Modifier.align(Alignment.Center)) },
            onError = { coverReady.value = true }
        )
        when {
            // While loading, a second indicator sits at the centre and every label is hidden.
            isLoading -> LoadingWidget(modifier = Modifier.align(Alignment.Center))
            else -> {
                // A null version leaves out the size label only.
                version?.let {
                    LibraryCardCoverSizeWidget(
                        version = it,
                        modifier = Modifier.padding(dimensionResource(R.dimen.space_library_tile_labels))
                    )
                }
                // The Column is pinned to the bottom-left and stacks the trial label above the
                // rent notice; either one may be missing.
                Column(
                    modifier = Modifier.align(Alignment.BottomStart),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.Start
                ) {
                    when {
                        // The inverted style sets the trial label apart from the size label.
                        isTrial -> ThemedRoundedTextLabelWidget(
                            label = stringResource(R.string.document_trial),
                            modifier = Modifier.padding(dimensionResource(R.dimen.space_library_tile_labels)),
                            inverted = true
                        )
                    }
                    // Any non-null value, zero included, shows a date notice; null shows none.
                    expirationDate?.let {
                        LibraryCardCoverRentNotificationWidget(
                            timestamp = it,
                            modifier = Modifier.padding(dimensionResource(R.dimen.space_library_tile_labels))
                        )
                    }
                }
            }
        }
    }
}
