/*
 * Draws a bordered two-segment switch for choosing between the SMART and CHARACTER search modes.
 * SearchModeSwitch passes SameItemsWidthRow two item lambdas. Each one renders
 * SearchTypeItemWidget with a clip that rounds only its outer corners. The switch keeps no state
 * of its own. The highlight follows selectedMode, and taps only report through onModeSelected, so
 * the caller must update selectedMode before the highlight moves. A null selectedMode leaves both
 * segments unhighlighted.
 */
package search.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.settings.SearchMode
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R as MainR
import ui.common.SameItemsWidthRow

/**
 * Haupt-Switch mit SMART/CHARACTER.
 */
@Composable
fun SearchModeSwitch(
    modifier: Modifier = Modifier,
    selectedMode: SearchMode?,
    onModeSelected: (SearchMode) -> Unit
) {
    // The border uses 10-percent corners, and each segment clips its outer side with the same
    // percentage, so the tinted background stays inside the rounded border.
    SameItemsWidthRow(
        modifier = modifier
            .border(1.dp, MaterialTheme.colors.onSurface, RoundedCornerShape(10)) ,
        separator = ComposableSingletons.searchModeSwitchLambda,
        items = listOf(
            {
                // The left segment rounds only its start corners, which keeps the edge it shares
                // with the separator square.
                SearchTypeItemWidget(
                    modifier = Modifier.clip(
                        RoundedCornerShape(
                            topStartPercent = 10,
                            bottomStartPercent = 10
                        )
                    ),
                    mode = SearchMode.SMART,
                    selected = selectedMode == SearchMode.SMART,
                    onClick = { onModeSelected(SearchMode.SMART) }
                )
            },
            {
                // The right segment mirrors the left one and rounds only its end corners.
                SearchTypeItemWidget(
                    modifier = Modifier.clip(
                        RoundedCornerShape(
                            topEndPercent = 10,
                            bottomEndPercent = 10
                        )
                    ),
                    mode = SearchMode.CHARACTER,
                    selected = selectedMode == SearchMode.CHARACTER,
                    onClick = { onModeSelected(SearchMode.CHARACTER) }
                )
            }
        )
    )
}

@Composable
private fun SearchTypeItemWidget(
    modifier: Modifier,
    mode: SearchMode,
    selected: Boolean,
    onClick: () -> Unit
) {
    // This when is used as a value, so it must cover every SearchMode. Adding a mode therefore
    // needs a new label branch here.
    val label = when (mode) {
        SearchMode.SMART -> stringResource(id = MainR.string.search_type_smart)
        SearchMode.CHARACTER -> stringResource(id = MainR.string.search_type_character)
    }

    // A selected segment gets a light tint (primary at 10 percent alpha), while an unselected one
    // stays transparent.
    val background = if (selected) {
        MaterialTheme.colors.primary.copy(alpha = 0.1f)
    } else {
        Color.Transparent
    }

    // The caller's clip comes first in the modifier chain, so both the click ripple and the
    // background are clipped. Padding is applied after background, so the tint also fills the
    // padded area.
    Text(
        text = label,
        modifier = modifier
            .clickable(onClick = onClick)
            .background(background)
            .padding(horizontal = spaces(1), vertical = spaces(1)),
        color = if (selected) {
            // The selected label uses the primary colour and an unselected one uses onSurface.
            MaterialTheme.colors.primary
        } else {
            MaterialTheme.colors.onSurface
        },
        fontSize = fontDimensionResource(MainR.dimen.text_label_small),
        textAlign = TextAlign.Center
    )
}
