/*
 * Renders a screen that shows a publication page's sharing link as a QR code, with buttons to
 * share or copy the link. The composable reads uiState from PageShareViewModel and draws the body
 * only once that state is non-null. Whenever sharingLink changes, a LaunchedEffect asks the view
 * model to encode a square QR bitmap at the frame's pixel size, and the bitmap returns through the
 * same state. An error in the state opens a dialog whose dismissal clears the error and leaves the
 * screen.
 */
package de.peltetro.lookup.ui.reader.page_share

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import ui.common.AppButton
import ui.common.LoadingWidget
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.ActionButton
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.dpToPx
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.formView
import de.peltetro.lookup.ui.util.shareText
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog

@Composable
fun PageShareScreen(
    modifier: Modifier = Modifier,
    viewModel: PageShareViewModel = hiltViewModel(),
    navController: NavController,
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateLifecycleAware()
    // This one Dp value sets both the Box size and the pixel size of the encoded bitmap below, so
    // changing the dimension resizes both together.
    val qrCodeFrameSize = dimensionResource(R.dimen.qr_code_frame_size)

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.share_page_title),
                actions = listOf {
                    ActionButton(
                        icon = R.drawable.ic_cross,
                        onClick = { navController.navigateUp() },
                    )
                },
            )
        },
    ) {
        // Returning from the scaffold lambda leaves the body empty until the first state arrives,
        // while the top bar and the error dialog are still drawn.
        val state = uiState ?: return@ScreenScaffold

        Column(
            modifier =
                Modifier
                    .formView(this)
                    .padding(horizontal = dimensionResource(R.dimen.space_x3)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(spaces(5)))

            Text(
                text = state.pageInfo?.publicationTitle ?: "",
                fontSize = fontDimensionResource(R.dimen.text_label_xlarge),
            )

            Spacer(modifier = Modifier.height(spaces(8)))

            Box(
                modifier = Modifier.size(qrCodeFrameSize),
            ) {
                state.sharingLinkQrBitmap?.let { bitmap ->
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                // Box draws later children on top, so the loading widget sits centered over any
                // bitmap already shown.
                if (state.isShareRequestRunning) {
                    LoadingWidget(modifier = Modifier.align(Alignment.Center))
                }
            }

            Spacer(modifier = Modifier.height(spaces(4)))

            // When pageInfo or its displayedPageNumber is null, the Text stays in the column with
            // empty text rather than being removed.
            Text(
                text = state.pageInfo?.displayedPageNumber?.let { stringResource(R.string.common_page, it) } ?: "",
                fontSize = fontDimensionResource(R.dimen.text_label_normal),
            )

            Spacer(modifier = Modifier.height(spaces(4)))

            // Both buttons share this flag. They are disabled while a request runs or while the
            // link is null, empty or whitespace, so the empty fallback in the share click only
            // satisfies the type.
            val enabled = !state.isShareRequestRunning && !state.sharingLink.isNullOrBlank()

            AppButton(
                text = stringResource(R.string.common_share),
                enabled = enabled,
                onClick = { shareText(context, state.sharingLink ?: "") },
            )

            Spacer(modifier = Modifier.height(spaces(3)))

            AppButton(
                text = stringResource(R.string.common_copy),
                enabled = enabled,
                onClick = {
                    state.sharingLink?.let {
                        copyToClipboard(context, it, R.string.common_share_link_copy_copied)
                    }
                },
            )
        }
    }

    // Dismissing clears the error first and then pops this screen off the back stack, so every
    // error shown here ends the share flow.
    uiState?.error?.let { error ->
        AppErrorDialog(
            message = error.readableError(),
            onDismiss = {
                viewModel.clearError()
                navController.popBackStack()
            },
        )
    }

    // The QR bitmap size in pixels depends on the screen density, so it is encoded here.
    val sharingLink = uiState?.sharingLink
    // The effect is keyed on the link, so it reruns only when the link changes. It also runs on
    // the first composition while the link may still be null, and then passes null as the text.
    LaunchedEffect(sharingLink) {
        // The raw dp number is converted and truncated to whole pixels. For example, a 200 dp
        // frame becomes 400 px on a screen where dpToPx doubles the value.
        val px = qrCodeFrameSize.value.dpToPx().toInt()
        viewModel.encodeQrBitmap(text = sharingLink, width = px, height = px)
    }
}
