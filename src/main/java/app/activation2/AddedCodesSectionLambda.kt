/*
 * Builds the header row for the added-codes part of a lazy list. It emits, in order, a top gap, a
 * divider, a tinted box holding the bold section title, and a closing divider, all at form width.
 */
package app.activation2

import account.widget2.HorizontalDivider
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material3.Text
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.formWidth
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Internal lambda implementations for AddedCodesSection.
 * Provides reusable composable components for the added codes section.
 */
internal object AddedCodesSectionLambda {
    /**
     * Composable for the added codes section header.
     * Displays the section title between two dividers.
     *
     * @param item The lazy list item scope this header is placed in.
     */
    @Composable
    fun AddedCodesContent(item: LazyItemScope) {
        // This gap comes before the first divider, so it separates the header from whatever sits
        // above it.
        Spacer(modifier = Modifier.height(spaces(4)))

        HorizontalDivider(modifier = Modifier.formWidth())

        // Background comes before padding, so the tint also covers the padded area. The max height
        // caps the box at the text item height, so a long or enlarged title cannot make the row
        // taller.
        Box(
            modifier = Modifier
                .formWidth()
                .heightIn(max = dimensionResource(id = R.dimen.text_item_height))
                .background(Colors.primaryBackgroundColorWithAlpha())
                .padding(horizontal = spaces(3), vertical = spaces(2)),
            contentAlignment = Alignment.TopStart
        ) {
            // The text fills the padded box's width and aligns to the start, so the title stays on
            // the leading edge.
            Text(
                text = stringResource(id = R.string.activation_title_codes),
                modifier = Modifier.fillMaxWidth(),
                fontSize = fontDimensionResource(id = R.dimen.text_label_big),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
        }

        // This closing divider frames the title box together with the divider above it.
        HorizontalDivider(modifier = Modifier.formWidth())
    }
}
