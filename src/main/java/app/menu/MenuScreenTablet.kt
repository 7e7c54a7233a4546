/*
 * Builds the tablet menu as two panes. On the left is a scrolling list of menu entries, and on the
 * right is a NavHost that shows the chosen screen. The right pane has its own NavController,
 * created in MenuScreenTablet and shared with MenuSection so that each MenuItem can navigate it
 * and read its current route to highlight itself. The support link and the rate callback are
 * lambdas built in MenuScreenTablet from the Context and the view model, then handed down to
 * MenuSection.
 */
package app.menu

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import de.peltetro.lookup.ui.main.menu.MenuScreenViewModel
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.openAppInStore
import de.peltetro.lookup.ui.util.sendEmail
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.library.downloads.LibraryDownloadsScreen
import app.ui.categorypublications.CategoryPublicationsScreen
import app.ui.legal.LegalScreen
import app.viewmodel.LanguagesScreen
import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryScreen
import de.peltetro.lookup.ui.main.menu.legal.LegalItemScreen
import lookup2.CategoriesScreen
import ui.about.AboutScreen
import ui.common.ListItem
import androidx.compose.material3.VerticalDivider
import ui.common.ScreenScaffold
import ui.theme.screen.ThemesScreen

@Composable
private fun MenuItem(text: String, route: String, navController: NavController) {
    // This is read as state, so every MenuItem recomposes when the pane's destination changes. It
    // is null before the first destination is set, which leaves every entry unselected.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // An entry is highlighted while the current destination's route contains its route
    val selected = currentRoute?.contains(route) ?: false
    // A selected entry gets a 10% tint of the primary colour, and an unselected one stays
    // transparent so the list background shows through.
    val color = if (selected) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
    } else {
        Color.Transparent
    }
    ListItem(
        modifier = Modifier.background(color),
        text = text,
        onClick = {
            if (route == currentRoute) {
                // Tapping the entry whose exact route is already shown does nothing. A sub-screen
                // such as "menu/categories/create" is not an exact match, so tapping Categories
                // there still navigates back to "menu/categories".
                return@ListItem
            }
            navController.navigate(route) {
                // Popping up to the start destination inclusively clears the pane's back stack, so
                // switching entries never stacks screens behind one another.
                popUpTo(navController.graph.startDestinationId) {
                    inclusive = true
                }
                // This prevents a second copy of the destination when it is already on top.
                launchSingleTop = true
                restoreState = true
            }
        }
    )
}

@Composable
fun MenuScreenTablet(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: MenuScreenViewModel = hiltViewModel()
) {
    // The Context is captured here because the support and rate callbacks run outside composition
    // and need it to start other apps.
    val context = LocalContext.current
    // This controller is remembered for this composable and is separate from the navController
    // parameter, so the right pane keeps its own back stack.
    val menuNavController = rememberNavController()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The menu list takes 30% of the row's width, and the NavHost in the Box fills the rest.
        MenuSection(
            modifier = Modifier
                .fillMaxWidth(0.3f)
                .fillMaxHeight(),
            navController = menuNavController,
            onSupportClick = {
                sendEmail(context, "support@publisher.example", null, null)
            },
            onRateClick = {
                openAppInStore(context)
                model.setRateUsShown()
            }
        )
        // The Box lets the divider be drawn on top of the NavHost instead of taking its own slot
        // in the Row.
        Box {
            // The start destination is the first menu entry, so Language is highlighted when the
            // screen opens.
            NavHost(
                navController = menuNavController,
                startDestination = "menu/languages",
                modifier = Modifier.fillMaxSize(),
                builder = {
                    composable("menu/languages") {
                        // Each pane screen is shown without its own back control, because the menu
                        // list on the left drives navigation between them.
                        LanguagesScreen(navController = menuNavController, showBack = false)
                    }
                    composable("menu/categories") {
                        CategoriesScreen(navController = menuNavController, showBackButton = false)
                    }
                    composable("menu/categories/create") {
                        CreateCategoryScreen(navController = menuNavController)
                    }
                    composable(
                        route = "menu/categories/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.StringType })
                    ) {
                        // The "id" argument is declared as a string. The screen receives only the
                        // controller, not the id itself.
                        CategoryPublicationsScreen(navController = menuNavController)
                    }
                    composable("menu/theme") {
                        ThemesScreen(navController = menuNavController, showNavigateUp = false)
                    }
                    composable("menu/downloadManager") {
                        // Unlike the other destinations, this screen receives the outer
                        // navController rather than menuNavController, so any navigation it
                        // triggers acts on the outer graph.
                        LibraryDownloadsScreen(navController = navController, showBackButton = false)
                    }
                    composable("menu/legal") {
                        LegalScreen(navController = menuNavController, canGoBack = false)
                    }
                    composable("menu/legal/{legal}?title={title}") {
                        LegalItemScreen(navController = menuNavController)
                    }
                    composable("menu/about") {
                        AboutScreen(navController = menuNavController, canNavigateBack = false)
                    }
                }
            )

            // The divider sits at the Box's top-start corner, on the pane's left edge, which
            // separates it from the menu list.
            VerticalDivider(color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
private fun MenuSection(
    modifier: Modifier = Modifier,
    navController: NavController,
    onSupportClick: () -> Unit,
    onRateClick: () -> Unit,
) {
    // The scaffold has an empty top bar, so the menu list starts at the top of its column.
    ScreenScaffold(
        modifier = modifier,
        topBar = {},
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // The routes passed to the menu items must match the NavHost destinations exactly,
                // because both the exact-match click check and the highlight use them.
                MenuItem(
                    text = stringResource(R.string.menu_language),
                    route = "menu/languages",
                    navController = navController
                )
                MenuItem(
                    text = stringResource(R.string.menu_categories),
                    route = "menu/categories",
                    navController = navController
                )
                MenuItem(
                    text = stringResource(R.string.menu_theme),
                    route = "menu/theme",
                    navController = navController
                )
                MenuItem(
                    text = stringResource(R.string.menu_download_manager),
                    route = "menu/downloadManager",
                    navController = navController
                )
                MenuItem(
                    text = stringResource(R.string.menu_legal),
                    route = "menu/legal",
                    navController = navController
                )
                MenuItem(
                    text = stringResource(R.string.menu_about),
                    route = "menu/about",
                    navController = navController
                )
                // This spacer is meant to push the support link below the menu entries.
                Spacer(modifier = Modifier.weight(1f))
                // The support entry is plain underlined text rather than a MenuItem, so it has no
                // selection highlight and calls onSupportClick instead of navigating.
                Text(
                    modifier = Modifier
                        .clickable(onClick = onSupportClick)
                        .padding(horizontal = spaces(3), vertical = spaces(4)),
                    text = stringResource(R.string.menu_support),
                    fontSize = fontDimensionResource(R.dimen.text_list_item_title),
                    textDecoration = TextDecoration.Underline
                )
            }
        }
    )
}
