/*
 * Provides the Compose building blocks for list rows: a divider, plain clickable rows, a row with
 * leading and trailing slots and an optional subtitle, and collapsing, checkbox, radio-button and
 * checkmark rows. ListItemCollapsing is built on ListItemAdvanced, which lays out its text through
 * ListTitleWithSecondaryText. All row text ends in the private ListTitle, which applies the
 * theme's onBackground colour, a font size taken from a dimension resource, and ellipsis on
 * overflow. None of the rows hold selection or expansion state. Callers pass the current value in,
 * and the rows report the requested new value back through callbacks.
 */
package ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import search2.CharSequenceText

/**
 * Draws a half-transparent onSurface line whose start inset follows the list nesting level, so it
 * can line up with indented rows.
 */
@Composable
fun ListDivider(
    modifier: Modifier = Modifier,
    indentLevel: Int = 0,
    thickness: Dp = 0.5.dp
) {
    // Level 0 runs the full width. Any other level uses the same start offset as
    // ListItemAdvanced's text: for level 2 that is space_x3 + 2 × space_medium.
    val indent = when (indentLevel) {
        0 -> 0.dp
        else -> dimensionResource(R.dimen.space_x3) + dimensionResource(R.dimen.space_medium) * indentLevel
    }
    Divider(
        modifier = modifier
            .padding(start = indent),
        color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
        thickness = thickness,
    )
}

/**
 * A single-title row that is clickable across its full width, with no line limit, so long text
 * wraps instead of being cut off.
 */
@Composable
fun ListItem(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) {
    ListTitle(
        text = text,
        modifier = modifier
            .clickable(onClick = onClick)
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.space_big), vertical = dimensionResource(R.dimen.space_x2_5)),
        maxLines = Int.MAX_VALUE
    )
}

/**
 * The general row: optional leading content, then a weighted title block, then a fixed spacer and
 * optional trailing content. With onLongClick left null, only the tap reacts.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ListItemAdvanced(
    title: CharSequence,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    subtitle: CharSequence? = null,
    backgroundColor: Color = MaterialTheme.colors.onSurface.copy(alpha = 0.1f),
    indentLevel: Int = 0,
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    fontWeight: FontWeight? = null,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    maxLines: Int = Int.MAX_VALUE
) {
    Surface(modifier = modifier) {
        // Modifier order matters here. The background and click area are applied outside the
        // padding, so the padded margin is also tappable and tinted. The minimum height comes
        // before the padding, so it bounds the row's total height including padding.
        Row(
            modifier = Modifier
                .background(backgroundColor)
                .combinedClickable(onLongClick = onLongClick, onClick = onClick)
                .defaultMinSize(minHeight = dimensionResource(R.dimen.list_item_min_height))
                .padding(
                    start = dimensionResource(R.dimen.space_x3) + dimensionResource(R.dimen.space_medium) * indentLevel,
                    top = dimensionResource(R.dimen.space_x2),
                    end = dimensionResource(R.dimen.space_x2),
                    bottom = dimensionResource(R.dimen.space_x2)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Row always centres its children vertically. The verticalAlignment parameter only
            // aligns title and subtitle inside the text block.
            leadingContent?.invoke()
            // weight(1f) gives the text block all the width the leading and trailing content leave
            // over, which pushes the trailing content to the end.
            ListTitleWithSecondaryText(
                title = title,
                modifier = Modifier.weight(1f),
                secondaryText = subtitle,
                fontWeight = fontWeight,
                verticalAlignment = verticalAlignment,
                maxLines = maxLines
            )
            // This gap is added even when trailingContent is null, so the text never touches the
            // row's end padding.
            Spacer(
                modifier = Modifier.width(dimensionResource(R.dimen.space_x2)),
            )
            trailingContent?.invoke()
        }
    }
}

/**
 * A row with an expand icon that turns 180 degrees when expanded, animating between 0 and 180. It
 * does not toggle itself: a tap calls onClick with the negated current value.
 */
@Composable
fun ListItemCollapsing(
    title: CharSequence,
    expanded: Boolean,
    onClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    subtitle: CharSequence? = null,
    backgroundColor: Color = MaterialTheme.colors.onSurface.copy(alpha = 0.1f),
    indentLevel: Int = 0,
    leadingContent: (@Composable (() -> Unit))? = null,
    trailingContent: (@Composable (() -> Unit))? = null,
    maxLines: Int = Int.MAX_VALUE
) {
    val rotationDegree by animateFloatAsState(targetValue = if (expanded) 180f else 0f)
    // Keyed on both onClick and expanded, so the lambda is rebuilt whenever expanded changes.
    // Without the key it would keep reporting the negation of an old value.
    val onClickCallback = remember(onClick, expanded) {
        { onClick(!expanded) }
    }
    ListItemAdvanced(
        title = title,
        onClick = onClickCallback,
        modifier = modifier,
        onLongClick = onLongClick,
        subtitle = subtitle,
        backgroundColor = backgroundColor,
        indentLevel = indentLevel,
        leadingContent = leadingContent,
        trailingContent = {
            trailingContent?.invoke()
            Icon(
                painterResource(R.drawable.ic_expand), contentDescription = null,
                modifier = Modifier.rotate(rotationDegree)
            )
        },
        maxLines = maxLines
    )
}

/**
 * A single-line checkbox row. The whole row is the click target, and it reports !checked through
 * onCheckChanged.
 */
@Composable
fun ListItemCheckbox(
    modifier: Modifier = Modifier,
    title: CharSequence,
    checked: Boolean,
    indentLevel: Int = 0,
    onCheckChanged: (Boolean) -> Unit
) {
    val onClickCallback = remember(onCheckChanged, checked) {
        { onCheckChanged(!checked) }
    }
    // The vertical padding is zero here because the title's own padding sets the row height. The
    // indent is added to the title's start, so the total start offset matches ListItemAdvanced at
    // the same level.
    Row(
        modifier = modifier
            .clickable(onClick = onClickCallback)
            .padding(start = dimensionResource(R.dimen.space_x3), end = dimensionResource(R.dimen.space_x2), bottom = 0.dp, top = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ListTitle(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = dimensionResource(R.dimen.space_medium) * indentLevel,
                    end = dimensionResource(R.dimen.space_x2_5),
                    top = dimensionResource(R.dimen.space_x2),
                    bottom = dimensionResource(R.dimen.space_x2)
                ),
            maxLines = 1
        )
        // onCheckedChange is null, so the checkbox only displays state and taps go to the row.
        // Scaling affects drawing only, so the box takes list_item_end_icon_size in layout but is
        // drawn at 80 percent.
        Checkbox(
            modifier = Modifier
                .scale(0.8f)
                .size(dimensionResource(R.dimen.list_item_end_icon_size)),
            checked = checked, onCheckedChange = null
        )
    }
}

/**
 * A single-line radio row. When enabled is false, the click handler is left off entirely, so the
 * row ignores taps.
 */
@Composable
fun ListItemRadioButton(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean,
    enabled: Boolean = true,
    indentLevel: Int = 0,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(start = dimensionResource(R.dimen.space_x3), end = dimensionResource(R.dimen.space_x2))
            // Disabled items are shown dimmed
            .alpha(if (enabled) 1f else 0.5f),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ListTitle(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = dimensionResource(R.dimen.space_medium) * indentLevel,
                    end = dimensionResource(R.dimen.space_x2_5),
                    top = dimensionResource(R.dimen.space_x2),
                    bottom = dimensionResource(R.dimen.space_x2)
                ),
            maxLines = 1
        )
        // With onClick set to null, the radio button only shows `selected`, and taps go to the
        // row's handler.
        RadioButton(
            modifier = Modifier
                .scale(0.8f)
                .size(dimensionResource(R.dimen.list_item_end_icon_size)),
            selected = selected,
            onClick = null,
        )
    }
}

/**
 * A single-line row that shows a check icon at its end only while selected.
 */
@Composable
fun ListItemWithCheckmark(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(horizontal = dimensionResource(R.dimen.space_big), vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ListTitle(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(vertical = dimensionResource(R.dimen.space_x2_5)),
            maxLines = 1
        )
        // The spacer and icon appear only together, so an unselected title extends to the row's
        // end padding.
        if (selected) {
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_big)))
            Icon(
                painterResource(R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier.size(
                    dimensionResource(R.dimen.list_item_end_icon_size)
                ),
                tint = MaterialTheme.colors.onBackground
            )
        }
    }
}

/**
 * The single place where list text gets its colour, font size and ellipsis. It defaults to one
 * line, so callers that want wrapping must pass a larger maxLines.
 */
@Composable
private fun ListTitle(
    text: CharSequence,
    modifier: Modifier = Modifier,
    fontSizeRes: Int = R.dimen.text_list_item_title,
    fontWeight: FontWeight? = null,
    maxLines: Int = 1
) {
    CharSequenceText(
        text = text,
        modifier = modifier,
        color = MaterialTheme.colors.onBackground,
        fontSize = fontDimensionResource(fontSizeRes),
        fontWeight = fontWeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}

/**
 * Lays out a title with an optional one-line subtitle beside it at half opacity.
 */
@Composable
private fun ListTitleWithSecondaryText(
    title: CharSequence,
    modifier: Modifier = Modifier,
    secondaryText: CharSequence? = null,
    fontWeight: FontWeight? = null,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    maxLines: Int = Int.MAX_VALUE,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = verticalAlignment
    ) {
        // Because the title is weighted, Row measures the unweighted subtitle first. The title
        // then gets only the width that remains after the subtitle and spacer.
        ListTitle(
            text = title,
            modifier = Modifier.weight(1f),
            fontWeight = fontWeight,
            maxLines = maxLines
        )
        // A null subtitle also drops the spacer, so the title fills the whole block.
        if (secondaryText != null) {
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x2)))
            ListTitle(
                text = secondaryText,
                modifier = Modifier.alpha(0.5f),
                maxLines = 1
            )
        }
    }
}
