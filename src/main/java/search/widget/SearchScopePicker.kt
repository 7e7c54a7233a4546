/*
 * Shows a collapsible "search in" picker with a header row and, when expanded, one radio row per
 * search scope. The header shows the current scope's label as its subtitle, and tapping it toggles
 * a local expanded flag. Only that flag is held here. The selection belongs to the caller through
 * selectedScope and onSelectItem. The DOCUMENT row is hidden unless showDocument is set. The
 * FAVORITES row is always listed but is disabled when hasFavorites is false.
 */
package search.widget

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.search.getSearchInItemLabel
import app.settings.SearchScope
import de.silkcodeapps.kohlhammer.feuerwehr.R as MainR
import ui.common.ListItemCollapsing
import ui.common.ListItemRadioButton

/**
 * Aufklappbare Auswahl für "Suchen in".
 *
 * @param onSelectItem Callback, wenn ein Eintrag angeklickt wurde.
 * @param modifier Optionales Modifier.
 */
@Composable
fun SearchScopePicker(
    modifier: Modifier = Modifier,
    selectedScope: SearchScope?,
    showDocument: Boolean,
    hasFavorites: Boolean,
    onSelectItem: (SearchScope) -> Unit
) {
    // The flag is kept with plain remember, so it is not restored after a configuration change and
    // the list starts collapsed again.
    var expanded by remember { mutableStateOf(false) }

    Column(modifier = modifier) {
        // When selectedScope is null, the subtitle is null and the header shows only its title.
        ListItemCollapsing(
            title = stringResource(id = MainR.string.search_in_title),
            expanded = expanded,
            onClick = { expanded = !expanded },
            subtitle = selectedScope?.let { stringResource(id = it.getSearchInItemLabel()) },
        )

        Divider(color = MaterialTheme.colors.primary.copy(alpha = 0.5f))

        // Rows appear in the declaration order of SearchScope.
        if (expanded) {
            // Auswahlmöglichkeiten für "Suchen in"
            SearchScope.values().forEach { scope ->
                // Dokumentensuche nur anzeigen, wenn showDocument gesetzt ist
                if (scope != SearchScope.DOCUMENT || showDocument) {
                    // Selection and enablement are computed separately, so a disabled FAVORITES
                    // row still shows as selected if the caller passes FAVORITES.
                    ListItemRadioButton(
                        text = stringResource(scope.getSearchInItemLabel()),
                        selected = selectedScope == scope,
                        enabled = scope != SearchScope.FAVORITES || hasFavorites,
                        onClick = { onSelectItem(scope) }
                    )
                    // Each visible row gets its own divider, so the last row is also followed by
                    // one.
                    Divider(color = MaterialTheme.colors.primary.copy(alpha = 0.5f))
                }
            }
        }
    }
}
