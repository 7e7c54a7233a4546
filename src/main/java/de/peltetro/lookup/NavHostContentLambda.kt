/*
 * Builds the whole navigation graph. Invoking this object on a NavGraphBuilder registers every
 * library, reader, menu, news, media and account destination, mapping each route string to a
 * screen object created with the shared navController and, for most, the shared modifier.
 * Destinations are added in one of two ways. Through composable, the screen object receives the
 * receiver scope and the back stack entry. Through addScreen, the content receives only the
 * modifier. The account routes form a nested graph that is built separately and attached after the
 * menu routes, and the media viewers are registered after it.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import de.peltetro.lookup.ui.util.isTablet

/**
 * Implements Function1, so an instance can be passed wherever a NavGraphBuilder.() -> Unit builder
 * is expected. The three constructor values are captured once and reused by every destination. The
 * value changed is only forwarded, as outerChanged, to the wrapper screens that take it.
 */
internal class NavHostContentLambda(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val changed: Int,
) : Function1<NavGraphBuilder, Unit> {
    /**
     * Registers destinations one call at a time on the given builder, one route per call. Routes
     * added to the nested account builder only reach the graph through the addDestination call
     * further down.
     */
    override fun invoke(builder: NavGraphBuilder) {
        // Goes through addScreen without navRoute, so it is always a plain composable. The
        // lambda's parameter is the modifier, so the screen gets no back stack entry from here.
        builder.addScreen(
            "library/search",
            modifier = modifier,
            content = { ModifierContentBox(navController).content(it) },
        )
        builder.addScreen(
            "library/search_help",
            modifier = modifier,
            content = { NavSearchHelpWrapper(navController).Content(it) },
        )
        // One of only two addScreen calls that pass navRoute. On a tablet it is a dialog reached
        // as library/socialNetworkDeprecated; elsewhere it is a screen reached as
        // socialNetworkDeprecated, so callers must navigate with the route that matches the
        // device. Back press and outside taps are both disabled, but these properties only apply
        // in the dialog case.
        builder.addScreen(
            route = "socialNetworkDeprecated",
            navRoute = "library/socialNetworkDeprecated",
            dialogProperties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ),
            modifier = modifier,
            content = { DeprecatedAccountContent(navController).Content(it) },
        )
        // Same tablet split as above, but here only outside taps are blocked, so back press still
        // closes the tablet dialog.
        builder.addScreen(
            route = "socialNetworkDeprecated/login",
            navRoute = "library/socialNetworkDeprecated/login",
            dialogProperties = DialogProperties(
                dismissOnClickOutside = false,
            ),
            modifier = modifier,
            content = { NavSocialLoginWrapper(navController).Content(it) },
        )
        // Every path placeholder must be present in the navigated string, e.g.
        // reader/12/3/5/search. restore and query come after the question mark, and the navigation
        // library treats query placeholders as optional only when their argument has a default or
        // is nullable.
        builder.addScreen(
            route = "reader/{document_id}/{version_id}/{currentPage}/search?restore={restore}&query={query}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = FilterArgumentConfig,
                ),
                navArgument(
                    name = "version_id",
                    builder = GenericArgBuilder,
                ),
                navArgument(
                    name = "currentPage",
                    builder = NavArgTypeD::configureArgument,
                ),
                navArgument(
                    name = "restore",
                    builder = NavArgFalseDefaultConfig(),
                ),
                navArgument(
                    name = "query",
                    builder = NavArgNullableFlagConfig(),
                ),
            ),
            modifier = modifier,
            content = { FirstPaneContent(navController).renderFirstPane(it) },
        )
        // Shares the search_help suffix with library/search_help but sits under the reader prefix,
        // so each help screen has a route of its own.
        builder.addScreen(
            "reader/search_help",
            modifier = modifier,
            content = { ModifierDestinationContent(navController).renderModifierDestination(it) },
        )
        // Registered under the route held by MainTab.LibraryTab. The content object takes the
        // modifier in its constructor rather than through addScreen.
        builder.composable(
            route = MainTab.LibraryTab.route,
            content = { with(LibraryDestinationContent(
                modifier = modifier,
                navController = navController,
            )) { renderLibraryDestination(it) } },
        )
        builder.composable(
            route = "library/filters",
            content = { with(LibraryFilterDestinationContent(
                modifier = modifier,
                navController = navController,
            )) { renderLibraryFilterDestination(it) } },
        )
        builder.composable(
            route = "library/filters/categories",
            content = { CategoriesScreenContent(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )
        builder.composable(
            route = "library/downloads",
            content = { FilterScreenContent(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )
        // printShopOnly is a query value, so navigating to library/versionsList/7/2 without it
        // leaves its value to that argument's builder.
        builder.composable(
            route = "library/versionsList/{document_id}/{version_id}?printShopOnly={printShopOnly}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = NavArgGroupD::configure,
                ),
                navArgument(
                    name = "version_id",
                    builder = NavArgGroupE::configure,
                ),
                navArgument(
                    name = "printShopOnly",
                    builder = NavArgGroupG::configure,
                ),
            ),
            content = { ExtraScreenContent(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )
        // Here version_id is a query value (?version=), not a path segment. In the toc route
        // below, both IDs are path segments.
        builder.composable(
            route = "library/details/{document_id}?version={version_id}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = RequiredArgBuilder,
                ),
                navArgument(
                    name = "version_id",
                    builder = DefaultIntArgBuilder,
                ),
            ),
            content = { BgScreenContent(
                modifier = modifier,
                navController = navController,
            ).content(this, it) },
        )
        // One of the wrappers that also receives changed as outerChanged, alongside the category,
        // key, news, menu and video wrappers.
        builder.composable(
            route = "library/details/toc/{document_id}/{version_id}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = GenericArgBuilderAlt,
                ),
                navArgument(
                    name = "version_id",
                    builder = GenericArgBuilderFourth,
                ),
            ),
            content = { NavTableOfContentsWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
        builder.composable(
            route = "library/details/categories/{document_id}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = NavArgDefaultConfigThree(),
                ),
            ),
            content = { NavCategoriesWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
        builder.composable(
            route = "library/details/categories/create",
            content = { NavCategoryCreateWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
        // The route pattern comes from MainTab.activationCodePattern. The code argument declared
        // here only gets its value from the navigated string if that pattern contains a {code}
        // placeholder.
        builder.addScreen(
            route = MainTab.activationCodePattern,
            arguments = listOf(
                navArgument(
                    name = "code",
                    builder = NavArgMediaTypeConfigTwo(),
                ),
            ),
            modifier = modifier,
            content = { ActivationCodesContent(navController).renderModifierContent(it) },
        )
        // Told apart from the search route above by its shape: currentPage and
        // searchResultsNavigation are query values here. So reader/12/3 alone matches this route,
        // while reader/12/3/5/search matches the search route.
        builder.composable(
            route = "reader/{document_id}/{version_id}?currentPage={currentPage}&searchResultsNavigation={searchResultsNavigation}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = NavArgTypeGSecond::configureArgument,
                ),
                navArgument(
                    name = "version_id",
                    builder = NavArgTypeGFifth::configureArgument,
                ),
                navArgument(
                    name = "currentPage",
                    builder = NavArgTypeDDefaultMinusOne::configureArgument,
                ),
                navArgument(
                    name = "searchResultsNavigation",
                    builder = BooleanArgumentConfig,
                ),
            ),
            content = { with(ReaderDestinationContent(navController)) { renderReaderDestination(it) } },
        )
        // Only document_id and version_id are path segments; the other five values are query
        // parameters. For example, reader/12/3/content?tabIndex=2 supplies tabIndex and leaves the
        // rest to their argument builders.
        builder.composable(
            route = "reader/{document_id}/{version_id}/content?currentPage={currentPage}&tabIndex={tabIndex}&mediaExists={mediaExists}&mediaLibraryNavigation={mediaLibraryNavigation}&mediaLibraryFileInternalId={mediaLibraryFileInternalId}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = LibraryArgumentConfig,
                ),
                navArgument(
                    name = "version_id",
                    builder = NavArgGroupA::configure,
                ),
                navArgument(
                    name = "currentPage",
                    builder = NavArgDefaultZero::configure,
                ),
                navArgument(
                    name = "tabIndex",
                    builder = NavArgDefaultZeroB::configure,
                ),
                navArgument(
                    name = "mediaExists",
                    builder = NavArgUnknownEnum::configure,
                ),
                navArgument(
                    name = "mediaLibraryNavigation",
                    builder = NavArgBoolFalse::configure,
                ),
                navArgument(
                    name = "mediaLibraryFileInternalId",
                    builder = NullableArgBuilder,
                ),
            ),
            content = { ReaderContentScreen(navController).content(this, it) },
        )
        // file_id is a path segment after content/media/file, while readRights is a query value.
        builder.composable(
            route = "reader/{document_id}/{version_id}/content/media/file/{file_id}?readRights={readRights}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = NavArgDefaultConfig(),
                ),
                navArgument(
                    name = "version_id",
                    builder = NavArgDefaultConfigTwo(),
                ),
                navArgument(
                    name = "file_id",
                    builder = NavArgDefaultConfigFour(),
                ),
                navArgument(
                    name = "readRights",
                    builder = NavArgIdConfig(),
                ),
            ),
            content = { NavMediaDetailsWrapper(navController).Content(this, it) },
        )
        // The query key in the URL is hasTeaser while the argument is named teaser. Callers write
        // ?hasTeaser=… and the screen reads teaser, so renaming either side breaks the link
        // between them.
        builder.composable(
            route = "reader/{document_id}/{version_id}/content/media/folderTeaser/{folder_id}?title={title}&hasTeaser={teaser}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = NavArgDefaultConfigSix(),
                ),
                navArgument(
                    name = "version_id",
                    builder = NavArgTypeGFirst::configureArgument,
                ),
                navArgument(
                    name = "folder_id",
                    builder = NavArgTypeGThird::configureArgument,
                ),
                navArgument(
                    name = "title",
                    builder = NavArgTypeM::configureArgument,
                ),
                navArgument(
                    name = "teaser",
                    builder = NavArgTypeK::configureArgument,
                ),
            ),
            content = { with(HomeDestinationContent(navController)) { renderHomeDestination(it) } },
        )
        // All three IDs are path segments, so a match needs a full string such as
        // reader/12/3/content/annotation/<uuid>.
        builder.composable(
            route = "reader/{document_id}/{version_id}/content/annotation/{annotation_uuid}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = RequiredArgBuilderThird,
                ),
                navArgument(
                    name = "version_id",
                    builder = RequiredArgBuilderAlt,
                ),
                navArgument(
                    name = "annotation_uuid",
                    builder = MainArgBuilder,
                ),
            ),
            content = { SearchContent(navController).content(this, it) },
        )
        // Goes through addScreen without navRoute, so its arguments list is passed to composable.
        // The content still receives only the modifier, not the parsed page.
        builder.addScreen(
            route = "reader/{document_id}/{version_id}/pageShare?currentPage={currentPage}",
            arguments = listOf(
                navArgument(
                    name = "document_id",
                    builder = StringArgumentConfig,
                ),
                navArgument(
                    name = "version_id",
                    builder = NavArgGroupB::configure,
                ),
                navArgument(
                    name = "currentPage",
                    builder = NavArgGroupC::configure,
                ),
            ),
            modifier = modifier,
            content = { PageShareContent(navController).Content(it) },
        )
        builder.composable(
            route = "pdf?title={title},uri={uri}",
            arguments = listOf(
                navArgument(
                    name = "title",
                    builder = NavArgEmptyString::configure,
                ),
                navArgument(
                    name = "uri",
                    builder = NavArgGroupF::configure,
                ),
            ),
            content = { ArticleHeaderContent(navController).Content(this, it) },
        )
        // No arguments list is given, so annotation_folder_uuid is declared here only by its
        // placeholder. The outer modifier reaches the screen twice: through the content object's
        // constructor and, via addScreen, as the lambda's parameter.
        builder.addScreen(
            route = "annotationFolders/{annotation_folder_uuid}",
            modifier = modifier,
            content = { ShareFolderBarContent(
                modifier = modifier,
                navController = navController,
            ).content(it) },
        )
        builder.composable(
            route = "annotationFilters",
            content = { DefaultPanelScreen(navController).content(this, it) },
        )
        // Keyed only by version_id in the path. It uses addScreen without navRoute, so it stays a
        // plain screen on every device; the purchase route below works the same way.
        builder.addScreen(
            route = "printShop/{version_id}",
            arguments = listOf(
                navArgument(
                    name = "version_id",
                    builder = RequiredArgBuilderOther,
                ),
            ),
            modifier = modifier,
            content = { ModifierDiContent(navController).content(it) },
        )
        builder.addScreen(
            route = "purchase/{version_id}",
            arguments = listOf(
                navArgument(
                    name = "version_id",
                    builder = GenericArgBuilderThird,
                ),
            ),
            modifier = modifier,
            content = { NavWidgetModifierWrapper(navController).Content(it) },
        )
        // Tab destinations take their route from MainTab, and their wrappers also receive changed
        // as outerChanged.
        builder.composable(
            route = MainTab.KeyTab.route,
            content = { NavActivationCodesWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
        builder.composable(
            route = MainTab.NewsTab.route,
            content = { NavNewsWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
        builder.composable(
            route = "news_details/{id}",
            arguments = listOf(
                navArgument(
                    name = "id",
                    builder = NavArgDefaultConfigFive(),
                ),
            ),
            content = { NavNewsDetailsWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
        builder.composable(
            route = MainTab.MenuTab.route,
            content = { NavAdaptiveScreenWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
        builder.composable(
            route = "menu/languages",
            content = { SgScreenRouteContent(modifier, navController).renderRoute(this, it) },
        )
        builder.composable(
            route = "menu/categories",
            content = { OgScreenRouteContent(modifier, navController).renderRoute(this, it) },
        )
        builder.composable(
            route = "menu/categories/{id}",
            arguments = listOf(
                navArgument(
                    name = "id",
                    builder = NavArgTypeGFourth::configureArgument,
                ),
            ),
            content = { QgScreenRouteContent(modifier, navController).renderRoute(this, it) },
        )
        builder.composable(
            route = "menu/categories/create",
            content = { with(CategoryCreateDestinationContent(
                modifier = modifier,
                navController = navController,
            )) { renderCategoryCreateDestination(it) } },
        )
        builder.composable(
            route = "menu/theme",
            content = { with(SearchDestinationContent(
                modifier = modifier,
                navController = navController,
            )) { renderSearchDestination(it) } },
        )
        builder.composable(
            route = "menu/downloadManager",
            content = { with(BookmarksDestinationContent(
                modifier = modifier,
                navController = navController,
            )) { renderBookmarksDestination(it) } },
        )
        builder.composable(
            route = "menu/legal",
            content = { ScreenContentA(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )
        // No arguments list is given, so legal and title are declared only by their placeholders,
        // with no type or default set here; the account legal route and account/login/web do the
        // same.
        builder.composable(
            route = "menu/legal/{legal}?title={title}",
            content = { LegalScreenContent(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )
        builder.composable(
            route = "menu/about",
            content = { AboutScreenContent(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )

        // The account screens form a nested graph, and navigating to account opens account/root,
        // its start destination. The nested builder reuses the outer builder's navigator provider,
        // so its composable destinations use the same navigators as the rest of the graph.
        val accountBuilder = NavGraphBuilder(
            provider = builder.provider,
            startDestination = "account/root",
            route = "account",
        )
        accountBuilder.composable(
            route = "account/root",
            content = { AccountRootContent(navController).Content(this, it) },
        )
        accountBuilder.composable(
            route = "account/account",
            content = { AccountScreenContent(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )
        accountBuilder.composable(
            route = "account/account/changePassword",
            content = { PasswordScreenContent(
                modifier = modifier,
                navController = navController,
            ).Content(this, it) },
        )
        accountBuilder.composable(
            route = "account/login",
            content = { LoginScreenContent(
                modifier = modifier,
                navController = navController,
            ).content(this, it) },
        )
        accountBuilder.composable(
            route = "account/login/web?url={url}",
            content = { LoginWebViewScreen(
                modifier = modifier,
                navController = navController,
            ).content(this, it) },
        )
        accountBuilder.composable(
            route = "account/signup",
            content = { SignupScreenContent(
                modifier = modifier,
                navController = navController,
            ).content(this, it) },
        )
        accountBuilder.composable(
            route = "account/legal/{legal}?title={title}",
            content = { LegalScreenContent2(modifier, navController).content(this, it) },
        )

        // build() is called only after every account destination has been added. Anything
        // registered on accountBuilder after this line would not be part of the graph.
        builder.addDestination(accountBuilder.build())
        // The media viewers are registered on the outer builder again, so they are top-level
        // destinations and do not belong to the account graph.
        builder.composable(
            route = "media/image?url={url}",
            arguments = listOf(
                navArgument(
                    name = "url",
                    builder = MainArgBuilderAlt,
                ),
            ),
            content = { ImageViewerContent(
                modifier = modifier,
                navController = navController,
            ).content(this, it) },
        )
        builder.composable(
            route = "media/video?url={url}",
            arguments = listOf(
                navArgument(
                    name = "url",
                    builder = NavArgMediaTypeConfig(),
                ),
            ),
            content = { NavVideoPlayerWrapper(
                modifier = modifier,
                navController = navController,
                outerChanged = changed,
            ).Content(this, it) },
        )
    }
}

/**
 * A destination whose content takes its modifier at call time. With a [navRoute], a tablet shows
 * it as a dialog under that route (over the library), a phone as a screen under [route].
 */
internal fun NavGraphBuilder.addScreen(
    route: String,
    navRoute: String? = null,
    arguments: List<NamedNavArgument> = emptyList(),
    dialogProperties: DialogProperties = DialogProperties(),
    modifier: Modifier,
    content: @Composable (Modifier) -> Unit,
) {
    // isTablet() is checked when the graph is built, not each time the destination shows, so the
    // choice between dialog and screen holds for as long as this graph is kept. Both conditions
    // are needed, because without a navRoute there is no separate dialog route to register.
    if (navRoute != null && isTablet()) {
        // The dialog is registered under navRoute, not route, and dialogProperties are used only
        // on this branch.
        dialog(navRoute, arguments, dialogProperties = dialogProperties) { content(modifier) }
    } else {
        // Registers under route and ignores dialogProperties. The modifier captured at build time
        // is passed into content each time the destination composes.
        composable(route, arguments) { content(modifier) }
    }
}
