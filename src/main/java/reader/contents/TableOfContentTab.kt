/*
 * Feeds the view model's document and version to TableOfContentList through
 * rememberTableOfContentItems.
 */
package reader.contents

import androidx.compose.runtime.Composable
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel
import de.peltetro.lookup.ui.reader.content.rememberTableOfContentItems
import tocview.TableOfContentList

/** The content screen's table of contents; picking an entry hands its page to [onPageClick]. */
@Composable
fun TableOfContentTab(viewModel: TableOfContentViewModel, onPageClick: (Int) -> Unit) {
    // While document or version is null the tab returns early and shows nothing.
    val document = viewModel.state.document ?: return
    val version = viewModel.state.version ?: return
    TableOfContentList(dataSource = rememberTableOfContentItems(document, version), onNavigationClick = onPageClick)
}
