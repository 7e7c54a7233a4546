/*
 * Adds one titled group of installations to a lazy list: one header item chosen from three cases,
 * then one swipe-to-delete row per installation. The header is a bare divider, a no-session
 * message, or the label between dividers, checked in that order. Rows are keyed by installation
 * ID. Which row is revealed comes wholly from the caller's selected installation, so revealing or
 * hiding goes through onRevealed and not through local state.
 */
package ui.common

import account.widget2.HorizontalDivider
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.annotation.Installation
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Emits exactly one header item before the rows in every case, so several sections placed in one
 * list are always separated by a divider or a title.
 */
internal fun LazyListScope.installationsSection(
    showDivider: Boolean,
    @StringRes labelRes: Int,
    installations: List<Installation>,
    selectedInstallation: Installation?,
    showNoSessions: Boolean,
    onRevealed: (Installation?) -> Unit,
    onDeleteClick: (Installation) -> Unit,
) {
    // Branch order matters: when showDivider is true, both the label and the empty message are
    // skipped, even for an empty list.
    when {
        showDivider -> {
            item {
                HorizontalDivider()
            }
        }

        // With no installations and showNoSessions false, control falls through to the labeled
        // header, so a title is shown with no rows beneath it.
        installations.isEmpty() && showNoSessions -> item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = dimensionResource(R.dimen.text_item_height))
                    .padding(horizontal = spaces(3), vertical = spaces(2)),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = stringResource(R.string.message_no_session_found),
                    fontSize = fontDimensionResource(R.dimen.text_label_normal)
                )
            }
        }

        else -> item {
            HorizontalDivider()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = dimensionResource(R.dimen.text_item_height))
                    .background(Colors.primaryBackgroundColorWithAlpha())
                    .padding(horizontal = spaces(3), vertical = spaces(2)),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = stringResource(labelRes),
                    fontSize = fontDimensionResource(R.dimen.text_label_normal),
                    textAlign = TextAlign.Center
                )
            }
            HorizontalDivider()
        }
    }
    // Keys must be unique within a lazy list, so each installationId must appear once; stable keys
    // also keep each row's swipe state with its installation when the list changes order.
    items(
        installations.size,
        key = { index -> installations[index].installationId },
        contentType = { null }) { index ->
        val installation = installations[index]
        val selected = selectedInstallation == installation
        // Maps the swipe widget's boolean onto the nullable selection: revealing selects this
        // installation, while hiding clears the selection only if this row is the selected one, so
        // a late close from another row cannot reset a newer selection.
        val onCheckedChange: (Boolean) -> Unit = { checked ->
            when {
                checked -> onRevealed(installation)
                selectedInstallation == installation -> onRevealed(null)
            }
        }
        val onDelete = { onDeleteClick(installation) }
        // Rows whose installation isSame cannot be swiped, and their text is drawn bold in the
        // primary color below.
        SwipeToDelete(
            key = installation.installationId,
            enabled = !installation.isSame,
            isRevealed = selected,
            onRevealed = onCheckedChange,
            onDelete = onDelete,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = dimensionResource(R.dimen.text_item_height))
                    .padding(horizontal = spaces(3), vertical = spaces(2)),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = installation.getDescription(),
                    color = when {
                        installation.isSame -> MaterialTheme.colors.primary
                        else -> MaterialTheme.colors.onSurface
                    },
                    fontSize = fontDimensionResource(R.dimen.text_label_normal),
                    fontWeight = if (installation.isSame) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
        HorizontalDivider()
    }
}
