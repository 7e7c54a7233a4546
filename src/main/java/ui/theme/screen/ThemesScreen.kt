/*
 * Shows one row per theme offered by the view model, with a checkmark on the row that equals the
 * collected theme mode. Tapping a row only asks the view model to set that theme, so the checkmark
 * follows whatever themeModeState emits, not the tap itself. The top bar gets a navigate-up action
 * only when showNavigateUp is true.
 */
package ui.theme.screen

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.settings.Theme
import de.peltetro.lookup.ui.main.menu.theme.ThemesViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ListDivider
import ui.common.ListItemWithCheckmark
import ui.common.ScreenScaffold
import ui.common.TopAppBar

@Composable
fun ThemesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    showNavigateUp: Boolean = true,
    model: ThemesViewModel = hiltViewModel(),
) {
    // Each row reads this through .value, so a new theme mode recomposes the list.
    val themeState = model.themeModeState.collectAsStateLifecycleAware()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.menu_theme),
                onNavigationClick = if (showNavigateUp) {
                    { navController.navigateUp() }
                } else {
                    null
                },
            )
        },
        content = {
            Column {
                model.themes.forEach { theme ->
                    ListItemWithCheckmark(
                        text = stringResource(themeLabel(theme)),
                        selected = themeState.value == theme,
                        onClick = {
                            model.setThemeMode(theme)
                        }
                    )
                    // A divider follows every row, the last one included.
                    ListDivider()
                }
            }
        },
    )
}

// String resource shown for each selectable theme
private fun themeLabel(theme: Theme): Int = when (theme) {
    // The when has no else branch, so adding a Theme value fails to compile until it gets a label
    // here.
    Theme.SYSTEM -> R.string.menu_theme_automatic
    Theme.LIGHT -> R.string.menu_theme_light
    Theme.DARK -> R.string.menu_theme_dark
}
