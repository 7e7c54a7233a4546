/*
 * Shows the legal menu as a column of entries for terms of use, privacy and imprint, each listed
 * only when the view model's consent says that page is available. Tapping an entry navigates to
 * the matching legal page route built by MainTab.legalPage. The top bar offers navigateUp only
 * when canGoBack is true.
 */
package app.ui.legal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import ui.common.ListDivider
import ui.common.ListItem
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.MainTab.LegalPage
import de.peltetro.lookup.ui.main.menu.legal.LegalScreenViewModel
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun LegalScreen(
    modifier: Modifier = Modifier, navController: NavController,
    canGoBack: Boolean = true,
    model: LegalScreenViewModel = hiltViewModel()
) {
    // When canGoBack is false the click handler is null rather than a no-op lambda.
    ScreenScaffold(modifier, topBar = { TopAppBar(title = stringResource(id = R.string.menu_legal),
        onNavigationClick = if (canGoBack) {
            { navController.navigateUp() }
        } else null) }) {
        Column(
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // A null consent fails every check, so the column stays empty until consent is
            // present.
            if (model.consent?.hasTermsOfUse == true) {
                ListItem(
                    text = stringResource(id = R.string.menu_legal_terms),
                    onClick = { navController.navigate(MainTab.legalPage(LegalPage.TermsOfUsePage)) }
                )
                // Each entry draws its own divider, so a hidden entry leaves no stray line behind.
                ListDivider()
            }
            if (model.consent?.hasDataPrivacy == true) {
                ListItem(text = stringResource(id = R.string.menu_legal_privacy),
                    onClick = { navController.navigate(MainTab.legalPage(LegalPage.PrivacyPage)) }
                )
                ListDivider()
            }
            if (model.consent?.hasImprint == true) {
                ListItem(text = stringResource(id = R.string.menu_legal_imprint),
                    onClick = { navController.navigate(MainTab.legalPage(LegalPage.ImprintPage)) }
                )
                ListDivider()
            }
        }
    }
}
