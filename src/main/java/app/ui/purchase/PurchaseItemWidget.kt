/*
 * Shows one purchasable item as a column with the title, description, a status line, a buy button
 * and the legal terms. The status line and the button read the same two fields, isPurchased and
 * price, so an owned item or one without a price shows no price and cannot be bought. The click is
 * handed straight to onBuyClick.
 */
package app.ui.purchase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.annotation.PurchasableItem
import de.peltetro.lookup.ui.util.spaces
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.material3.Text
import ui.common.AppButton

@Composable
internal fun PurchaseItemWidget(
    modifier: Modifier = Modifier,
    item: PurchasableItem,
    onBuyClick: () -> Unit
) {
    Column(
        modifier = modifier
            .padding(horizontal = spaces(5)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Text sizes come from dimension resources, so they can differ per screen configuration.
        val textSmall = fontDimensionResource(R.dimen.text_label_small)
        val textNormal = fontDimensionResource(R.dimen.text_label_normal)
        val textBig = fontDimensionResource(R.dimen.text_label_big)

        // Each child starts from a fresh Modifier; the caller's modifier and padding apply only to
        // the column.
        val fillModifier = Modifier
        Text(
            modifier = fillModifier
                .padding(top = spaces(3)),
            text = item.product.title,
            fontSize = textNormal,
            fontWeight = FontWeight.Bold
        )
        // Line height is five thirds of the small size, so 12sp text gets 20sp lines.
        Text(
            modifier = fillModifier
                .padding(top = spaces(1)),
            text = item.product.description,
            fontSize = textSmall,
            lineHeight = textSmall * 5 / 3
        )

        // An owned item shows the owned text even if it has a price. Otherwise the price string is
        // shown, or the coming-soon text when the price is null.
        Text(
            modifier = fillModifier
                .align(Alignment.CenterHorizontally)
                .padding(top = spaces(3)),
            text = if (item.isPurchased) {
                stringResource(R.string.in_app_purchase_owned)
            } else {
                item.price ?: stringResource(R.string.in_app_purchase_coming_soon)
            },
            fontSize = textBig,
            fontWeight = if (item.price == null) FontWeight.Normal else FontWeight.Bold
        )

        // Enabled only when the item is not owned and has a price, the same case in which the line
        // above shows the price.
        AppButton(
            modifier = fillModifier
                .align(Alignment.CenterHorizontally)
                .padding(top = spaces(2)),
            text = stringResource(R.string.in_app_purchase_product_buy),
            enabled = !item.isPurchased && item.price != null,
            onClick = onBuyClick
        )

        TermsWidget(
            modifier = fillModifier
                .padding(vertical = spaces(2))
        )
    }
}
