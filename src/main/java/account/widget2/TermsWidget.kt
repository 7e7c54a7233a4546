/*
 * Shows the sign-up consent sentence as centered text with clickable links. With includeTerms, the
 * sentence names both the terms and the privacy policy and links each of them. Without it, only
 * the privacy policy is named and linked.
 */
package account.widget2

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.ui.text.style.TextAlign
import ui.common.CustomClickableText
import ui.common.MenuEntry

@Composable
fun drawTermsWidget(
    modifier: Modifier = Modifier,
    includeTerms: Boolean,
    onTermsClick: () -> Unit,
    onDataPrivacyClick: () -> Unit
) {
    val termsName = stringResource(R.string.account_signup_conditions_terms)
    val dataPrivacyName = stringResource(R.string.account_signup_conditions_privacy)
    // The same label strings are inserted into the format string and handed to CustomClickableText
    // as clickable parts, so the sentence and the link labels come from one source.
    val conditionText = if (includeTerms) {
        stringResource(R.string.account_signup_conditions, termsName, dataPrivacyName)
    } else {
        stringResource(R.string.account_signup_condition, dataPrivacyName)
    }
    if (includeTerms) {
        // Two MenuEntry items, tagged Terms and Protection, pair each label with its own click
        // handler.
        CustomClickableText(
            modifier = modifier,
            text = conditionText,
            clickableParts = listOf(
                MenuEntry("Terms", termsName, onTermsClick),
                MenuEntry("Protection", dataPrivacyName, onDataPrivacyClick)
            ),
            fontSize = fontDimensionResource(R.dimen.text_terms),
            textAlign = TextAlign.Center
        )
    } else {
        // Only the privacy entry is passed here, because this sentence does not contain the terms
        // label.
        CustomClickableText(
            modifier = modifier,
            text = conditionText,
            clickableParts = listOf(MenuEntry("Protection", dataPrivacyName, onDataPrivacyClick)),
            fontSize = fontDimensionResource(R.dimen.text_terms),
            textAlign = TextAlign.Center
        )
    }
}
