/*
 * Lays out an attachments section: a header row with a title and an optional add button, and a box
 * below it that holds content supplied by the caller. The ConstraintLayout pins the header to the
 * top and pulls the body up so that it overlaps the header's bottom edge. The header's zIndex
 * keeps it drawn above that overlap.
 */
package app.annotations.weblinks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun AttachmentsSection(
    modifier: Modifier = Modifier,
    title: String,
    showAddButton: Boolean,
    attachmentCount: Int,
    onAddClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    ConstraintLayout(
        modifier = modifier,
    ) {
        // Both children get refs because the body is positioned relative to the header, not to the
        // parent.
        val (header, body) = createRefs()

        Row(
            modifier = Modifier
                .defaultMinSize(minHeight = dimensionResource(R.dimen.attachments_section_header_min_height))
                .fillMaxWidth()
                .constrainAs(header) { top.linkTo(parent.top) }
                .padding(start = dimensionResource(R.dimen.space_x3))
                // The body is pulled up under the header, so draw the header on top
                .zIndex(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                fontSize = fontDimensionResource(id = R.dimen.text_title_attachments),
            )

            if (showAddButton)
                // The button is shown only when showAddButton is true, and it is disabled once
                // attachmentCount reaches 5. A count of 4 still allows adding; a count of 5 or
                // more does not.
                IconButton(
                    onClick = onAddClick,
                    enabled = attachmentCount < 5,
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.baseline_add_24),
                            contentDescription = "Pdf hinzufügen",
                        )
                    }
                )
        }

        val dimenXHalf2_5 = dimensionResource(R.dimen.space_x2_5)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(body) {
                    // The negative margin places the body's top space_x2_5 above the header's
                    // bottom, so the two overlap by that amount.
                    top.linkTo(header.bottom, -dimenXHalf2_5)
                },
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}
