/*
 * Compose screen that turns an annotation folder into a shared link: it shows a name-entry form
 * before sharing, and a QR code with share and copy actions afterwards. The screen observes the
 * view model's sharing state through a lifecycle-aware collector. It calls back into the view
 * model to set the name, start sharing, encode the QR bitmap and clear errors. A LaunchedEffect
 * keyed on the sharing link asks for a new QR bitmap whenever the link changes, so the image shown
 * always comes from view-model state. Errors open a dialog whose dismissal clears the error and
 * leaves the screen.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.annotation.AnnotationFolder
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.dpToPx
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.formView
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.shareText
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.AppButton
import app.dialog.AppErrorDialog
import search2.AppTextField
import ui.common.LoadingWidget
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.TopAppBar
import search2.defaultKeyboardOptions

@Composable
fun AnnotationFolderShareScreen(
    modifier: Modifier = Modifier,
    viewModel: AnnotationFolderShareViewModel = hiltViewModel(),
    navController: NavController
) {
    // The initial value is null, so the scaffold content and the error dialog are skipped until
    // the view model emits its first state.
    val sharingStateOrNull by viewModel.sharingState.collectAsStateLifecycleAware(null)
    val context = LocalContext.current
    // The same dimension sizes the QR frame Box and, converted to pixels in the LaunchedEffect,
    // the bitmap requested from the view model, so the requested bitmap matches the frame it
    // fills.
    val qrCodeFrameSize = dimensionResource(id = R.dimen.qr_code_frame_size)
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(id = R.string.share_annotations_group_title),
                actions = listOf<@Composable () -> Unit> {
                    ActionButton(
                        icon = R.drawable.ic_cross,
                        onClick = {
                            navController.navigateUp()
                        }
                    )
                }
            )
        }
    ) {

        // Content appears only once a state exists and that state carries a folder; a state with a
        // null folder leaves the scaffold body empty.
        sharingStateOrNull?.let { sharingState ->

            sharingState.folder?.let { annotationFolder ->

                Column(
                    modifier = Modifier
                        .formView(this)
                        .padding(horizontal = dimensionResource(R.dimen.space_x3)),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Spacer(modifier = Modifier.height(spaces(3)))

                    AnnotationsFolderInfo(
                        folder = annotationFolder
                    )

                    Spacer(modifier = Modifier.height(spaces(4)))

                    // The form branch runs only when the folder is not yet shared and nothing is
                    // busy. Every other case takes the result branch, including a busy period, so
                    // the loading widget shows inside the QR frame while work proceeds.
                    val isAlreadySharing = annotationFolder.isShared

                    if (!isAlreadySharing && !sharingState.isBusy) {
                        // The field is disabled while a share request runs or an error is pending.
                        // The done action also needs a non-blank name, so an input of "  " leaves
                        // isDoneActionEnabled false.
                        val isEnabled = sharingState.isShareRequestRunning.not() && sharingState.error == null
                        val isDoneActionEnabled = sharingState.sharingNameInput.isNotBlank() && isEnabled
                        AppTextField(
                            modifier = Modifier.padding(
                                top = dimensionResource(id = R.dimen.space_x4)
                            ),
                            text = sharingState.sharingNameInput,
                            placeholder = stringResource(R.string.share_annotations_group_name_hint),
                            onTextChanged = viewModel::setSharingName,
                            keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Text),
                            enabled = isEnabled,
                            onDone = {
                                if (isDoneActionEnabled) {
                                    // The keyboard's done action fires whatever the button's state
                                    // is, so the same isDoneActionEnabled guard is checked here
                                    // before sharing starts.
                                    viewModel.shareAnnotationFolder(annotationFolder)
                                }
                            }
                        )

                        Spacer(modifier = Modifier.height(spaces(4)))

                        AppButton(
                            text = stringResource(id = R.string.share_annotations_group_generate_link_title),
                            enabled = isDoneActionEnabled,
                            onClick = {
                                viewModel.shareAnnotationFolder(annotationFolder)
                            }
                        )
                    } else {
                        // In this branch the share and copy buttons are disabled while busy or
                        // while an error exists; isShareRequestRunning is not consulted here.
                        val isEnabled = sharingState.isBusy.not() && sharingState.error == null
                        Box(
                            modifier = Modifier.size(qrCodeFrameSize)
                        ) {
                            // The image is drawn only after encodeQrBitmap has produced a bitmap.
                            // Before that, the frame is empty or shows only the loading widget.
                            if (sharingState.sharingLinkQrBitmap != null) {
                                Image(
                                    bitmap = sharingState.sharingLinkQrBitmap!!.asImageBitmap(),
                                    modifier = Modifier
                                        .fillMaxSize(),
                                    contentDescription = null,
                                )
                            }

                            // The loading widget is composed after the image in the same Box, so
                            // it sits centred on top of any bitmap already shown.
                            if (sharingState.isBusy) {
                                LoadingWidget(
                                    modifier = Modifier.align(Alignment.Center)
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(spaces(4)))

                        annotationFolder.shareName?.let { shareName ->
                            Text(
                                text = shareName,
                                fontSize = fontDimensionResource(id = R.dimen.text_label_normal)
                            )
                        }

                        Spacer(modifier = Modifier.height(spaces(4)))

                        // The message is resolved during composition because stringResource is
                        // composable and cannot be called inside onClick. A null share name or
                        // null link fills its placeholder with an empty string.
                        val shareMessage = stringResource(
                            R.string.share_annotations_group_share_message_template,
                            annotationFolder.shareName.orEmpty(),
                            sharingState.sharingLink.orEmpty(),
                        )
                        AppButton(
                            text = stringResource(id = R.string.common_share),
                            enabled = isEnabled,
                            onClick = {
                                shareText(
                                    context = context,
                                    text = shareMessage
                                )
                            }
                        )

                        Spacer(modifier = Modifier.height(spaces(3)))

                        AppButton(
                            text = stringResource(id = R.string.common_copy),
                            enabled = isEnabled,
                            onClick = {
                                sharingState.sharingLink?.let {
                                    copyToClipboard(
                                        context,
                                        it,
                                        messageId = R.string.common_share_link_copy_copied
                                    )
                                }
                            })
                    }
                }
            }
        }
    }


    // The dialog sits outside the scaffold content, so it appears even when the state has no
    // folder. Dismissing it clears the error first and then pops the back stack, so any error ends
    // this screen.
    sharingStateOrNull?.error?.let { error ->
        AppErrorDialog(
            message = error.readableError(),
            onDismiss = {
                viewModel.clearError()
                navController.popBackStack()
            }
        )
    }

    // The effect restarts whenever the link changes, including the initial null value, and
    // encodeQrBitmap is called with that null too. The frame's dp value is converted to pixels and
    // truncated; for example, 200 dp at density 2.0 requests a 400 by 400 bitmap.
    val sharingLink = sharingStateOrNull?.sharingLink
    LaunchedEffect(sharingLink) {
        val size = qrCodeFrameSize.value.dpToPx().toInt()
        viewModel.encodeQrBitmap(sharingLink, size, size)
    }
}

/**
 * Draws the folder icon across the full width with an optional star badge at its bottom-end
 * corner, followed by the folder title and share name. The Box and Texts are emitted without a
 * wrapping container, so the caller's layout places them; on the share screen that is the centred
 * Column. The modifier applies only to the Box.
 */
@Composable
fun AnnotationsFolderInfo(
    folder: AnnotationFolder,
    modifier: Modifier = Modifier,
    @DrawableRes iconFolder: Int = R.drawable.folder_common,
    isFavorite: Boolean = false,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
    ) {
        // Color.Unspecified keeps the drawable's own colours instead of tinting it.
        Icon(
            painter = painterResource(id = iconFolder),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            tint = Color.Unspecified
        )

        if (isFavorite) {
            Icon(
                painter = painterResource(id = R.drawable.ic_star_filled),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = dimensionResource(R.dimen.space_small))
                    .align(Alignment.BottomEnd),
                tint = colorResource(R.color.reader_selection_popup_background)
            )
        }
    }
    // A null title falls back to the default folder name. Long titles are cut to two lines with an
    // ellipsis.
    Text(
        text = folder.title ?: stringResource(R.string.annotations_default_folder_name),
        fontSize = fontDimensionResource(id = R.dimen.text_label_very_small),
        textAlign = TextAlign.Center,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
    // The share name appears only when the folder has one, on a single line with the surface text
    // colour at 30% alpha.
    folder.shareName?.let {
        Text(
            text = it,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
            fontSize = fontDimensionResource(id = R.dimen.text_label_very_small),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
