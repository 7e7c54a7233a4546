/*
 * Builds a Compose top app bar: a full-width, fixed-height box holding a start row (optional back
 * button plus caller buttons), an end row of actions, and a centred title. Icon buttons go through
 * ActionButton, which picks the tint, selection background and badge, and places them inside
 * ExtendedIconButton. ExtendedIconButton supplies the click and long-click handling, the unbounded
 * ripple and the disabled content alpha. TopAppBar records the widest button row it has measured
 * and pads the title by that width on both sides. InfoButtonWithDropDownPopup opens and closes its
 * menu through a MutableState owned by the caller.
 */
@file:Suppress("DEPRECATION_ERROR") // the ripple theme API, honoured through the fallback set in theme.AppTheme

package ui.common

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.isTablet
import de.peltetro.lookup.ui.util.pxToDp
import de.peltetro.lookup.ui.util.selectedIconBackground
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlin.math.max

/**
 * Resolves the drawable id to a Painter with painterResource and forwards every other argument
 * unchanged to the Painter overload.
 */
@Composable
fun ActionButton(
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    iconSize: Dp = dimensionResource(id = R.dimen.topappbar_icon_size),
    content: @Composable () -> Unit = {}, text: String? = null,
    hasBadge: Boolean = false,
    enabled: Boolean = true,
    selected: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit
) = ActionButton(
    painter = painterResource(id = icon),
    modifier = modifier,
    contentDescription = contentDescription,
    iconSize = iconSize,
    content = content,
    text = text,
    hasBadge =hasBadge,
    enabled = enabled,
    selected = selected,
    onLongClick = onLongClick,
    onClick = onClick
)


/**
 * The clickable area is sized to topappbar_button_size while the icon uses iconSize. The optional
 * content is composed last, inside the same centred box, so it can anchor things such as a
 * dropdown to the button.
 */
@Composable
fun ActionButton(
    painter: Painter,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    iconSize: Dp = dimensionResource(id = R.dimen.topappbar_icon_size),
    content: @Composable () -> Unit = {}, text: String? = null,
    hasBadge: Boolean = false,
    enabled: Boolean = true,
    selected: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit
) = ExtendedIconButton(
    modifier = modifier
        .size(dimensionResource(id = R.dimen.topappbar_button_size)),
    onClick = onClick,
    onLongClick = onLongClick,
    enabled = enabled
) {
    // tint
    val tint = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.onPrimary
    // modifier for icon
    var mod = Modifier
        .size(iconSize)
    // Selection adds selectedIconBackground to the icon modifier, and the tint switches to primary
    // in that case, so a selected icon is drawn in primary rather than onPrimary.
    if (selected) {
        mod = mod.selectedIconBackground()
    }
    // Without text the sized modifier goes on the Icon itself. A disabled icon keeps its colour
    // but at alpha 0.38, so an onPrimary tint becomes onPrimary at 38% opacity.
    if (text == null) {
        Box {
            Icon(
                painter = painter, contentDescription = contentDescription, modifier = mod, tint = if (enabled) tint else tint.copy(alpha = 0.38f)
            )
            // The dot is drawn only in the no-text branch. Its colour is inverted against the
            // selection state: primary normally, onPrimary when the icon itself is primary.
            if (hasBadge) {
                // small dot in the top end corner
                Spacer(
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.badge_size))
                        .clip(CircleShape)
                        .background(if (selected) MaterialTheme.colors.onPrimary else MaterialTheme.colors.primary)
                        .align(Alignment.TopEnd)
                )
            }
        }
    } else {
        // With text, the Badge shows that text and is moved 4dp left and 4dp down from its default
        // corner. Here mod sizes the BadgedBox, not the Icon, and hasBadge has no effect in this
        // branch.
        BadgedBox(
            badge = {
                Badge(modifier = Modifier.offset((-4).dp, 4.dp), backgroundColor = MaterialTheme.colors.primary) {
                    Text(text = text)
                }
            },
            modifier = mod
        ) {
            Icon(
                painter = painter, contentDescription = contentDescription, tint = if (enabled) tint else tint.copy(alpha = 0.38f)
            )
        }
    }
    // Composed after the icon, so it sits on top within the button's centre-aligned box.
    content()
}

/**
 * Draws a transparent, disabled, no-op button that takes the same space as a real one. Because it
 * is disabled, it gives no ripple and no click.
 */
@Composable
fun ActionButtonPlaceholder(
    modifier: Modifier = Modifier
) = ActionButton(ColorPainter(Color.Transparent), modifier = modifier, enabled = false, onClick = {})

/**
 * Emits a gap of spaces(2) only on tablets. Elsewhere it composes nothing, so buttons sit directly
 * next to each other.
 */
@Composable
fun ActionButtonSpacer() {
    if (isTablet) {
        Spacer(modifier = Modifier.width(spaces(2)))
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ActionTextButton(
    modifier: Modifier = Modifier,
    text: String, @DimenRes fontSize: Int = R.dimen.text_label_small, enabled: Boolean = true,
    onClick: () -> Unit, onLongClick: (() -> Unit)? = null
) {
    // The button keeps its own interaction source so it can observe presses. The same instance is
    // passed to combinedClickable, which makes its press events drive isPressed.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = modifier
            .padding(horizontal = dimensionResource(id = R.dimen.space_x1_5))
            .defaultMinSize(minHeight = dimensionResource(id = R.dimen.topappbar_button_size))
            .combinedClickable(
                interactionSource = interactionSource,
                indication = rememberRipple(bounded = false),
                enabled = enabled,
                role = Role.Button,
                onLongClick = onLongClick,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The label is drawn in primary while pressed and in onPrimary otherwise. Letter spacing
        // is fixed at 0sp whatever the font size.
        val color = if (isPressed) MaterialTheme.colors.primary else MaterialTheme.colors.onPrimary
        Text(text = text, color = color, fontSize = fontDimensionResource(id = fontSize), letterSpacing = 0.sp)
    }
}

@Composable
private fun EndButtonList(modifier: Modifier = Modifier, buttons: List<@Composable () -> Unit>) {
    // end buttons
    Row(modifier = modifier, horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        // Buttons are composed in list order and packed against the end edge.
        buttons.forEach { it() }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ExtendedIconButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit, onLongClick: (() -> Unit)? = null, enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable () -> Unit
) {
    // The unbounded ripple is given a radius of common_icon_size. With onLongClick left null, only
    // a tap triggers anything.
    Box(
        modifier = modifier.combinedClickable(
            interactionSource = interactionSource,
            indication = rememberRipple(bounded = false, radius = dimensionResource(id = R.dimen.common_icon_size)),
            enabled = enabled,
            role = Role.Button,
            onLongClick = onLongClick,
            onClick = onClick
        ),
        contentAlignment = Alignment.Center
    ) {
        // When disabled, descendants that read LocalContentAlpha see ContentAlpha.disabled. When
        // enabled, the inherited alpha is passed through unchanged.
        val contentAlpha = if (enabled) LocalContentAlpha.current else ContentAlpha.disabled
        CompositionLocalProvider(LocalContentAlpha provides contentAlpha, content = content)
    }
}

@Composable
fun InfoButtonWithDropDownPopup(showDropDown: MutableState<Boolean>, dropDownContent: @Composable ColumnScope.() -> Unit) {
    // Uses the info icon, with the DropdownMenu as the button's content so the menu is anchored to
    // the button. Clicking sets the state to true and dismissing sets it to false; the caller can
    // also toggle it directly. The menu is capped at 300dp wide and shifted down by space_medium.
    val byIcon = R.drawable.ic_info
    ActionButton(
        byIcon, content = {
            DropdownMenu(
                expanded = showDropDown.value, onDismissRequest = { showDropDown.value = false }, modifier = Modifier
                    .padding(horizontal = dimensionResource(id = R.dimen.space_medium))
                    .widthIn(max = 300.dp),
                offset = DpOffset(0.dp, dimensionResource(id = R.dimen.space_medium))
            ) {
                dropDownContent()
            }
        }, onClick = { showDropDown.value = true }
        )
}


@Composable
private fun StartButtonList(modifier: Modifier = Modifier, onBack: (() -> Unit)?, buttons: List<@Composable () -> Unit>) {
    // start buttons
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The back button is placed before the caller's buttons and only when a navigation
        // callback is given.
        if (onBack != null) {
            ActionButton(
                R.drawable.ic_back, onClick = onBack
            )
        }
        // Caller buttons follow in list order, packed against the start edge.
        buttons.forEach { it() }
    }
}

@Composable
private fun Title(modifier: Modifier = Modifier, text: String) {
    // The title is limited to one line and ends with an ellipsis when it does not fit the padded
    // centre box.
    Text(
        text = text, modifier = modifier, fontSize = fontDimensionResource(id = R.dimen.text_topappbar_title),
        overflow = TextOverflow.Ellipsis, maxLines = 1
    )
}

@Composable
fun TopAppBar(
    modifier: Modifier = Modifier,
    title: String? = null, titleContent: (@Composable () -> Unit)? = null,
    startButtons: List<@Composable () -> Unit> = emptyList(), actions: List<@Composable () -> Unit> = emptyList(),
    onNavigationClick: (() -> Unit)? = null, backgroundColor: Color? = null
) {
    // A null backgroundColor falls back to the toolbar_color resource.
    val bgColor = backgroundColor ?: colorResource(id = R.color.toolbar_color)
    Box(modifier = modifier
        .fillMaxWidth()
        .height(dimensionResource(id = R.dimen.topappbar_height))
        .background(bgColor)
        .padding(horizontal = dimensionResource(R.dimen.topappbar_horizontal_padding))
    ) {
        // largest measured width of the button lists, used to keep the title clear of them
        var width by remember { mutableStateOf(0) }
        // Both rows write into the same width state, so whichever row is wider decides the title
        // padding.
        StartButtonList(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .onSizeChanged { width = max(width, it.width) },
            onBack = onNavigationClick, buttons = startButtons
        )
        // For example, if the start row measures 120px and the end row 200px, width ends up as
        // 200. The title box is then inset by 200px, converted to dp, on each side, even though
        // the start row is narrower.
        EndButtonList(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .onSizeChanged { width = max(width, it.width) },
            buttons = actions
        )
        // The title box is padded on both sides by the largest button-list width seen so far,
        // converted from pixels, so the centred title keeps that distance from either edge. The
        // value starts at 0 and never shrinks, because max keeps the old value when a list gets
        // smaller.
        Box(modifier = Modifier
            .align(Alignment.Center)
            .padding(horizontal = width.toFloat().pxToDp().dp)
        ) {
            // A title string takes precedence over titleContent. If both are null, the centre box
            // stays empty.
            if (title != null) {
                Title(text = title)
            } else {
                titleContent?.invoke()
            }
        }
    }
}
