/*
 * Renders the reader's content tab selector as icon items in a MultipleSwitch, limited to the tabs
 * ContentTab.getVisibleTabs returns for the two flags. Switch positions are indices into that
 * filtered list, so the selected index and clicks are translated to ContentTab values through it.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import ui.common.MultipleSwitch
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun ContentSwitch(
    isVisible: Boolean,
    isHighlighted: Boolean,
    selectedItem: ContentTab,
    onItemClick: (ContentTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    val visibleTabs = ContentTab.getVisibleTabs(isVisible, isHighlighted)
    // Selection and clicks both map through visibleTabs; indexOf returns -1 when selectedItem is
    // not among the visible tabs.
    MultipleSwitch(
        modifier = modifier,
        itemModifier = Modifier.aspectRatio(1.3f),
        itemCount = visibleTabs.size,
        selectedIndex = visibleTabs.indexOf(selectedItem),
        onItemClick = { index -> onItemClick(visibleTabs[index]) },
        itemBuilder = { index ->
            val iconRes = when (visibleTabs[index]) {
                // The when has no else branch, so every ContentTab value needs an icon here or the
                // code won't compile.
                ContentTab.TOC -> R.drawable.ic_list
                ContentTab.Overview -> R.drawable.ic_grid
                ContentTab.Media -> R.drawable.ic_media
                ContentTab.Annotations -> R.drawable.ic_note
                ContentTab.Bookmarks -> R.drawable.ic_bookmark
            }
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(
                    dimensionResource(R.dimen.content_switch_icon_size)
                ),
            )
        },
    )
}
