/*
 * Builds the print shop screen: a top bar whose close button pops the back stack, a description
 * with a tappable link that opens a web page, a document version card, the price with a loading
 * spinner, and an order button. Every value shown comes from model.uiState. The order button calls
 * getLandingPageUrl. When the state later carries an event, an effect opens its URL and then calls
 * dismissMessage. Errors in the state appear as a dialog, and closing it calls dismissError.
 */
package app.printshop

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.api.ApplicationError
import app.dialog.AppErrorDialog
import de.peltetro.lookup.ui.reader.printshop.PrintShopViewModel
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.openUrl
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.sendEmail
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.AppButton
import ui.common.CustomClickableText
import ui.common.MenuEntry
import ui.common.ScreenScaffold
import ui.common.VersionDetailsWidget
import ui.common.ActionButton
import common.cardBorder
import common.cardShadow
import ui.common.TopAppBar

@Composable
fun PrintShopScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: PrintShopViewModel = hiltViewModel(),
) {
    // The context is read once during composition because the link, email and URL callbacks run
    // later, outside composition, where LocalContext cannot be read.
    val context = LocalContext.current

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(id = R.string.printshop_title),
                startButtons = listOf({
                    ActionButton(
                        icon = R.drawable.ic_cross,
                        onClick = { navController.popBackStack() }
                    )
                })
            )
        }
    ) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(vertical = spaces(5)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // One size drives both the font and the line height, so the line spacing grows with
            // the text size.
            val fontSize = fontDimensionResource(id = R.dimen.text_label_normal)
            Text(
                text = stringResource(id = R.string.printshop_description_1),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = spaces(5)),
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                lineHeight = fontSize * 1.4285715f
            )
            // The link text is resolved once and used both as the format argument of the
            // description and as the text of the clickable part, so the two strings are always
            // identical.
            val linkText = stringResource(id = R.string.printshop_description_link)
            CustomClickableText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = spaces(5), top = spaces(1), end = spaces(5)),
                text = stringResource(id = R.string.printshop_description_2, linkText),
                clickableParts = listOf(
                    MenuEntry(
                        tag = "link",
                        text = linkText,
                        onClick = {
                            openUrl(context, "https://www.printservice.example/print_on_demand")
                        }
                    )
                )
            )

            VersionDetailsWidget(
                modifier = Modifier
                    .padding(top = spaces(6))
                    .cardShadow()
                    .cardBorder(),
                documentVersion = model.uiState.version
            )

            // The minimum height keeps this row at least 24dp tall while the price is null and its
            // text is empty.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 24.dp)
                    .padding(top = spaces(6)),
                contentAlignment = Alignment.Center
            ) {

                // A null price is shown as empty text. The spinner below is drawn centred in the
                // same Box, on top of this text.
                Text(
                    text = model.uiState.price ?: "",
                    fontSize = fontDimensionResource(id = R.dimen.text_label_big)
                )

                // The spinner depends only on the loading flag and not on the price, so an old
                // price can stay visible while a new one loads.
                if (model.uiState.isPriceLoadingInProgress) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(dimensionResource(id = R.dimen.common_icon_size_small)),
                        strokeWidth = 2.dp
                    )
                }

            }
            // Ordering needs both conditions. For example, if the price is null the button stays
            // disabled even when no order is in progress.
            AppButton(
                text = stringResource(id = R.string.printshop_order),
                enabled = (model.uiState.isOrderInProgress.not() && model.uiState.price != null),
                onClick = model::getLandingPageUrl
            )
        }

        // The state holds a single error, so at most one dialog shows at a time. Either kind of
        // dialog calls dismissError when dismissed.
        model.uiState.error?.let { error ->
            when (error) {
                is ApplicationError.ApiError -> {
                    // The readable message is computed once, so the dialog text and the support
                    // email body are the same.
                    val message = error.readableError()
                    // Only API errors get the confirm action, which opens an email whose subject
                    // is the error's message and whose body is the readable text.
                    AppErrorDialog(
                        message = message,
                        confirmText = stringResource(id = R.string.printshop_support),
                        onConfirm = {
                            sendEmail(
                                context,
                                email = "support@printservice.example",
                                subject = error.message,
                                body = message
                            )
                        },
                        onDismiss = { model.dismissError() }
                    )
                }

                else -> {
                    AppErrorDialog(
                        message = error.readableError(),
                        onDismiss = { model.dismissError() }
                    )
                }
            }
        }

        // This effect restarts only when the event value changes. A null event does nothing, and
        // dismissMessage is called only after the URL has been opened.
        LaunchedEffect(model.uiState.event) {
            model.uiState.event?.let { event ->
                openUrl(context, event.url)
                model.dismissMessage()
            }
        }
    }
}
