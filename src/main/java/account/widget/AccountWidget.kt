/*
 * Renders one account as a fixed-height row with an optional social-network icon, the display name
 * and, when showMenu is true, a gear button that opens a dropdown of account actions. The only
 * local state is expanded: the gear click sets it, and the dismiss request and each menu item
 * clear it. Items clear it before they call the matching callback. Whether socNet is null decides
 * both the leading icon and whether a change-password entry is offered.
 */
package account.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import account.ui.AccountData
import ui.common.CustomDropdownMenu
import ui.common.DropdownItem
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.selectedIconBackground
import de.peltetro.lookup.ui.util.socialIconPainter
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * The widget performs no account action itself; it only forwards clicks to the three callbacks, so
 * the caller owns navigation and deletion logic.
 */
@Composable
fun AccountWidget(
    modifier: Modifier = Modifier,
    accountData: AccountData,
    isSelected: Boolean,
    showMenu: Boolean,
    onAccountManagementClick: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onDeleteAccountClick: () -> Unit,
) {
    // expanded is remembered across recompositions but starts false again whenever the widget
    // re-enters composition, so the menu never reopens on its own.
    var expanded by remember { mutableStateOf(false) }

    Row(
        modifier = modifier
            .height(dimensionResource(R.dimen.text_item_height))
            .padding(horizontal = dimensionResource(R.dimen.space_x3)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With socNet null neither the icon nor its end padding is emitted, so the name starts
        // right at the row's horizontal padding.
        accountData.socNet?.let { socnet ->
            Icon(
                painter = socnet.name.socialIconPainter(),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = spaces(2))
                    .size(dimensionResource(R.dimen.common_icon_size)),
            )
        }

        // weight(1f, fill = false) lets a long name shrink to leave room for the spacer and gear,
        // while a short name keeps its natural width instead of pushing the gear to the far end.
        Text(
            text = accountData.displayName,
            modifier = Modifier.weight(1f, fill = false),
            color = if (isSelected)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.onSurface,
            fontSize = fontDimensionResource(R.dimen.text_label_normal),
        )

        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x2)))

        // With showMenu false no button or menu is composed at all, so expanded can never become
        // true.
        if (showMenu) {
            // Disabling minimum interactive size enforcement stops Material from padding the
            // button up to its minimum touch target inside this fixed-height row.
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                // enabled = isSelected means only the selected account's gear can open the menu;
                // on other rows clicks are ignored.
                IconButton(
                    onClick = { expanded = true },
                    enabled = isSelected,
                ) {
                    val baseModifier = Modifier.size(dimensionResource(R.dimen.common_icon_size))
                    // While the menu is open the icon gets selectedIconBackground and an onPrimary
                    // tint; when closed, it keeps a plain background with a primary tint.
                    val iconModifier = if (expanded) {
                        baseModifier.selectedIconBackground()
                    } else baseModifier
                    val tintColor = if (expanded) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary

                    Icon(
                        painter = painterResource(R.drawable.ic_gear),
                        contentDescription = null,
                        modifier = iconModifier,
                        tint = tintColor
                    )

                    // The menu background is primary, and the y offset of space_x1 shifts it
                    // slightly downward.
                    CustomDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                        modifier = Modifier.background(MaterialTheme.colorScheme.primary),
                        offset = DpOffset(x = 0.dp, y = dimensionResource(R.dimen.space_x1)),
                    ) {
                        // Account Management
                        DropdownItem(
                            text = stringResource(R.string.account_management_page),
                            onClick = {
                                expanded = false
                                onAccountManagementClick()
                            }
                        )

                        // Dividers use outlineVariant at half alpha; the same style is repeated
                        // for the second divider.
                        HorizontalDivider(
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                        )

                        // Change Password (only for non-social accounts)
                        if (accountData.socNet == null) {
                            // With socNet null the menu shows management, divider, change
                            // password, divider, delete. With socNet set it shows management,
                            // divider, delete, so no divider is ever left dangling.
                            DropdownItem(
                                text = stringResource(R.string.account_change_password),
                                onClick = {
                                    expanded = false
                                    onChangePasswordClick()
                                }
                            )

                            HorizontalDivider(
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                            )
                        }

                        // Delete Account
                        DropdownItem(
                            text = stringResource(R.string.account_delete_account),
                            onClick = {
                                expanded = false
                                onDeleteAccountClick()
                            }
                        )
                    }
                }
            }
        }
    }
}
