/*
 * Adds a list of access passes to an existing lazy list. A header item comes first, then one row
 * per pass keyed by its code. Each row is tappable and reports its pass through onClick. It shows
 * the code next to a status icon, a tinted check for activated passes and a neutral info icon
 * otherwise. A divider follows every row.
 */
package app.activation2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.Alignment
import app.annotation.AccessPass
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.peltetro.lookup.ui.util.formWidth
import de.silkcodeapps.kohlhammer.feuerwehr.R
import account.widget2.HorizontalDivider

/**
 * As a LazyListScope extension, it must be called inside a lazy list's content builder. It appends
 * items to that list rather than drawing its own container.
 */
fun LazyListScope.pakList(
    pakList: List<AccessPass>,
    onClick: (AccessPass) -> Unit
) {
    // The header is emitted even when pakList is empty.
    item(content = AddedCodesSectionComposables.lambda)
    // Keys must be unique within one lazy list, so two passes with the same code make Compose
    // throw at runtime. Keying by code keeps each row's state with its pass when the list
    // reorders.
    items(
        items = pakList,
        key = { pak -> pak.code }
    ) { pak ->
        Box(
            modifier = Modifier
                .formWidth()
                .defaultMinSize(minHeight = dimensionResource(R.dimen.text_item_height))
                .clickable(onClick = { onClick(pak) })
                .padding(horizontal = spaces(3), vertical = spaces(2)),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the code all width left after the icon, so a long code wraps
                // instead of pushing the icon off the row.
                Text(
                    text = pak.code,
                    modifier = Modifier.weight(1f),
                    fontSize = fontDimensionResource(R.dimen.text_label_normal)
                )
                // Both icons have no content description, so the activation status is shown only
                // visually.
                if (pak.isActivated)
                    Icon(
                        modifier = Modifier.padding(start = spaces(2)),
                        painter = painterResource(id = R.drawable.ic_check),
                        contentDescription = null,
                        tint = colorResource(id = R.color.success_color),
                    )
                else
                    Icon(
                        modifier = Modifier.padding(start = spaces(2)),
                        painter = painterResource(id = R.drawable.ic_info),
                        contentDescription = null,
                        tint = MaterialTheme.colors.onSurface
                    )
            }
        }
        // The divider sits inside the per-item lambda, so the last row gets one too.
        HorizontalDivider(modifier = Modifier.formWidth())
    }
}
