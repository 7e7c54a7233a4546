/*
 * Shows a publication's table of contents under a top bar whose navigation icon goes back, and
 * opens the reader at the page of the tapped entry. The document and version come from the view
 * model's state, and the content area stays empty until both are non-null. A tap builds the reader
 * route from the document id, the version id and the page.
 */
package app.search.toc

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel
import de.peltetro.lookup.ui.reader.content.rememberTableOfContentItems
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.navigation.NavController
import tocview.TableOfContentList

@Composable
fun TableOfContentScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: TableOfContentViewModel = hiltViewModel()
) {

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.publication_details_toc),
                onNavigationClick = { navController.navigateUp() },
            )
        },
        content = {

            val document = model.state.document ?: return@ScreenScaffold
            val version = model.state.version ?: return@ScreenScaffold

            TableOfContentList(
                dataSource = rememberTableOfContentItems(
                    document = document,
                    version = version
                ),
                onNavigationClick = { page ->
                    navController.navigate(
                        route = MainTab.readerPosition(
                            libraryId = document.id,
                            versionPunkt = version.id,
                            currentPage = page,
                        )
                    ) {
                        // Pops every destination above "library" before pushing the reader, so
                        // Back from the reader returns to the library rather than to this screen;
                        // inclusive = false keeps "library" itself on the stack.
                        popUpTo("library") {
                            inclusive = false
                        }
                    }
                }
            )
        }
    )

}
