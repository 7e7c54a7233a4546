/*
 * Draws a breadcrumb bar for a media library: a root item, then one item per entry in the folder
 * stack, with chevrons between them. MediaLibraryNavigationBar uses SubcomposeLayout to measure
 * the full breadcrumb with no width limit. If that is wider than the space available and the stack
 * holds more than one folder, it composes a grouped variant instead. The grouped variant shows a
 * group item that opens a dropdown, followed by only the current folder. Both variants build their
 * entries from MediaLibraryNavigationItem and take their backgrounds from two color helpers, one
 * of which marks the last folder.
 */
package dallevex

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun MediaLibraryNavigationBar(modifier: Modifier = Modifier, navBarData: NavBarData) {
    // Each slot id can be subcomposed only once per measure pass, so the measuring copy and the
    // shown copy use different NavigationTarget keys.
    SubcomposeLayout(
        modifier = modifier
            .defaultMinSize(minHeight = dimensionResource(R.dimen.list_item_min_height))
            .padding(horizontal = spaces(3), vertical = spaces(1.0f)),
    ) { constraints ->
        // The expanded bar is measured unbounded first to find out whether it fits the available width.
        val expandedPlaceable =
            subcompose(NavigationTarget.Main) {
                // This copy is only measured and never placed; its size decides the variant and
                // the bar height.
                NavigationBarExpanded(navBarData)
            }.map { it.measure(Constraints()) }
                .let { placeables ->
                    placeables.maxOf { placeable ->
                            placeable.width
                        } to placeables.maxOf { placeable ->
                            placeable.height
                        }
                }
        // Example: an expanded width of 500px against a maxWidth of 360 gives true. With a single
        // folder, collapse stays false and the expanded bar is still shown inside the tighter
        // limit.
        val iconsOnly = expandedPlaceable.first > constraints.maxWidth
        val collapse = iconsOnly && navBarData.foldersStack.size > 1
        // Measured with maxWidth as the upper bound, so an expanded bar that is too wide is
        // squeezed and its labels may ellipsize.
        val dependentPlaceables =
            subcompose(NavigationTarget.Dependent) {
                when {
                    collapse -> NavigationBarGrouped(navBarData)
                    else -> NavigationBarExpanded(navBarData)
                }
            }.map { it.measure(Constraints(maxWidth = constraints.maxWidth)) }

        // Height comes from the unbounded expanded measurement, so both variants get the same
        // height, and the bar always takes the full available width.
        layout(width = constraints.maxWidth, height = expandedPlaceable.second) {
            dependentPlaceables.forEach { it.place(0, 0) }
        }
    }
}

@Composable
private fun NavigationBarExpanded(navBarData: NavBarData, modifier: Modifier = Modifier) =
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        MediaLibraryNavigationItem(
            iconRes = navBarData.rootFolderIconRes,
            iconTint = MaterialTheme.colorScheme.onSurface,
            label = stringResource(navBarData.rootFolderTitleRes),
            backgroundColor = itemBackgroundColor(),
            onClick = navBarData.onRootClick
        )

        // For a stack of A, B, C this renders Root > A > B > C. A and B navigate on click; C, the
        // current folder, gets the highlighted background and no click handler.
        navBarData.foldersStack.forEachIndexed { index, folder ->
            val isLast = index == navBarData.foldersStack.size - 1

            Icon(
                painter = painterResource(R.drawable.ic_navigate_next),
                contentDescription = null,
                modifier =
                    Modifier.size(dimensionResource(R.dimen.common_icon_size_small)),
                tint = Colors.colorWithAlpha(MaterialTheme.colorScheme.onSurface, 0.2f, 0.5f)
            )

            MediaLibraryNavigationItem(
                iconRes = R.drawable.folder_media_library,
                iconTint = Color.Unspecified,
                label = folder.name,
                backgroundColor = if (isLast) itemLastBackgroundColor() else itemBackgroundColor(),
                onClick = if (isLast) null else ({ navBarData.onFolderClick(folder) })
            )
        }
    }

@Composable
private fun NavigationBarGrouped(navBarData: NavBarData, modifier: Modifier = Modifier) {
    // The dropdown's open state is kept across recompositions. It starts closed again whenever
    // this variant re-enters composition, for example after switching back from the expanded
    // layout.
    var expanded by remember { mutableStateOf(false) }

    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        MediaLibraryNavigationItem(
            iconRes = R.drawable.folder_media_library,
            iconTint = Color.Unspecified,
            label = stringResource(R.string.media_library_navigation_folders_group),
            backgroundColor = itemBackgroundColor(),
            onClick = { expanded = true }
        )

        Icon(
            painter = painterResource(R.drawable.ic_navigate_next),
            contentDescription = null,
            modifier =
                Modifier.size(dimensionResource(R.dimen.common_icon_size_small)),
            tint = Colors.colorWithAlpha(MaterialTheme.colorScheme.onSurface, 0.2f, 0.5f)
        )

        // foldersStack.last() cannot throw here because this variant is chosen only when the stack
        // has more than one folder.
        MediaLibraryNavigationItem(
            iconRes = R.drawable.folder_media_library,
            iconTint = Color.Unspecified,
            label = navBarData.foldersStack.last().name,
            backgroundColor = itemLastBackgroundColor()
        )
    }

    // Placed outside the Row and driven by the shared expanded flag; dismissing the dropdown
    // resets that flag so the group item can open it again.
    MediaLibraryNavigationDropdown(
        navBarData,
        expanded,
        onDismissRequest = { expanded = false }
    )
}

@Composable
private fun MediaLibraryNavigationItem(
    modifier: Modifier = Modifier,
    iconRes: Int,
    iconTint: Color,
    label: String,
    backgroundColor: Color,
    onClick: (() -> Unit)? = null,
    onOverflow: (() -> Unit)? = null
) {
    // The same shape is used for the background and the clip, so the click ripple stays inside the
    // rounded corners. Padding is applied after clickable, so the padded area also responds to
    // touches.
    val shape = RoundedCornerShape(spaces(0.5f))
    Row(
        modifier = modifier
            .background(color = backgroundColor, shape = shape)
            .clip(shape)
            .then(
                when (onClick) {
                    // With a null onClick no clickable modifier is added, so the item shows no
                    // ripple and exposes no click action.
                    null -> Modifier
                    else -> Modifier.clickable(onClick = onClick)
                }
            )
            .padding(spaces(1)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier =
                Modifier.size(dimensionResource(R.dimen.common_icon_size_small)),
            tint = iconTint
        )

        Spacer(
            Modifier
                .width(spaces(1))
        )

        Text(
            text = label,
            fontSize = fontDimensionResource(R.dimen.text_label_very_small),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            onTextLayout = {
                when {
                    // Runs on every text layout that overflows, so onOverflow can fire more than
                    // once as the layout changes.
                    it.hasVisualOverflow -> onOverflow?.invoke()
                    else -> {}
                }
            }
        )
    }
}

/**
 * Background for ordinary, clickable items, made from the disabled-button color with the alpha
 * values passed to Colors.colorWithAlpha.
 */
@Composable
private fun itemBackgroundColor(): Color =
    Colors.colorWithAlpha(colorResource(R.color.button_disabled_background), 0.2f, 0.7f)

/**
 * Background for the current folder, tinted with the theme primary color so it stands out from
 * itemBackgroundColor.
 */
@Composable
private fun itemLastBackgroundColor(): Color =
    Colors.colorWithAlpha(MaterialTheme.colorScheme.primary, 0.1f, 0.15f)
