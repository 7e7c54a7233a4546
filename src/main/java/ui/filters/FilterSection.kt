/*
 * Adds one filter group to a lazy list: a collapsing header, then one check box row for each item
 * while the group is open. The open state lives in the caller's MutableState, so flipping it adds
 * or removes the rows.
 */
package ui.filters

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ui.common.checkBoxSubItem
import ui.common.sectionHeaderCollapsingItem

/**
 * A collapsing section header keyed [stickyPrefix], then, while expanded, one check box per item;
 * toggling one calls [onToggle] with the item and its new checked state.
 */
fun <T> LazyListScope.filterSection(
    stickyPrefix: String,
    titleRes: Int,
    expanded: MutableState<Boolean>,
    items: List<T>,
    checked: List<T>,
    itemKey: (T) -> String,
    itemTitle: @Composable (T) -> CharSequence,
    onToggle: (T, Boolean) -> Unit,
) {
    // The header is added whether the group is open or closed, so it stays visible when collapsed.
    sectionHeaderCollapsingItem(key = stickyPrefix, titleRes = titleRes, expandedState = expanded)
    if (!expanded.value) return
    items.forEach { item ->
        checkBoxSubItem(
            key = "$stickyPrefix-${itemKey(item)}",
            titleResolver = { itemTitle(item) },
            selected = item in checked,
            onCheckChanged = { onToggle(item, it) },
        )
    }
}
