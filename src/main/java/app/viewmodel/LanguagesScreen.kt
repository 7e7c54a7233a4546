/*
 * Shows the app's selectable UI languages as a scrollable checkmark list, with a top bar that can
 * navigate back. Each entry's label comes from the displayName extension below. Tapping an entry
 * asks the view model to switch the language, but only when it differs from the current one.
 */
package app.viewmodel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.settings.UiLanguage
import de.peltetro.lookup.ui.main.menu.language.LanguagesViewModel
import de.peltetro.lookup.ui.util.getAppLanguage
import de.silkcodeapps.kohlhammer.feuerwehr.R
import java.util.Locale
import ui.common.ListDivider
import ui.common.ListItemWithCheckmark
import ui.common.ScreenScaffold
import ui.common.TopAppBar

/**
 * The model defaults to a Hilt-provided LanguagesViewModel. Set showBack to false to hide the
 * navigation action in the top bar.
 */
@Composable
fun LanguagesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    showBack: Boolean = true,
    model: LanguagesViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // The current language is read once per composition. Each row compares it with == to decide
    // whether to show its checkmark.
    val currentLanguage = context.getAppLanguage()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(id = R.string.menu_language),
                onNavigationClick = if (showBack) {
                    { navController.navigateUp() }
                } else {
                    // A null click handler is passed when showBack is false.
                    null
                })
        },
        content = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Rows follow the order of model.languages, and each one is followed by a divider.
                model.languages.forEach { language ->
                    ListItemWithCheckmark(
                        text = language.displayName(),
                        selected = (currentLanguage == language),
                        onClick = {
                            if (currentLanguage != language) {
                                // The check skips setLanguage when the already-selected row is
                                // tapped again.
                                model.setLanguage(language)
                            }
                        }
                    )
                    ListDivider()
                }
            }
        }
    )
}

/**
 * Names the language in its own language and capitalises the first character. For example, code
 * "fr" gives "français", which becomes "Français".
 */
fun UiLanguage.displayName(): String {
    val locale = Locale(languageCode)
    return locale
        .getDisplayName(locale)
        .replaceFirstChar { it.uppercase() }
}
