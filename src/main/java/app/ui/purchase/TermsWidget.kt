/*
 * Renders the purchase legal notice with the terms and data-protection titles placed inside one
 * message, each title clickable and opening its own link.
 */
package app.ui.purchase

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.openUrl
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.CustomClickableText
import ui.common.MenuEntry

@Composable
internal fun TermsWidget(
    modifier: Modifier = Modifier
) {
    val termsText = stringResource(R.string.in_app_purchase_legal_terms_title)
    val protectionText = stringResource(R.string.in_app_purchase_legal_protection_title)
    // The titles are formatted into the message, so the clickable parts are text that appears in
    // it.
    val message = stringResource(R.string.in_app_purchase_legal_message, termsText, protectionText)
    // The context is read during composition and captured by the click lambdas below.
    val context = LocalContext.current
    val termsLink = stringResource(R.string.in_app_purchase_legal_terms_link)
    val protectionLink = stringResource(R.string.in_app_purchase_legal_protection_link)
    // Each entry pairs a title with the action that opens its link.
    CustomClickableText(
        modifier = modifier,
        text = message,
        clickableParts = listOf(
            MenuEntry("Terms", termsText) { openUrl(context, termsLink) },
            MenuEntry("Protection", protectionText) { openUrl(context, protectionLink) }
        ),
        fontSize = fontDimensionResource(R.dimen.text_label_small),
    )
}
