/*
 * Builds the purchasable item list for one product id by joining its shop products with billing
 * product details and the user's purchases. Both joins match on the normalized product id, and the
 * repository supplies the offer token and the purchased check.
 */
package app.annotations.data

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import app.annotation.PurchasableItem
import app.annotation.ShopProduct

internal class PurchasesPurchasableItemsAction(
    private val productId: Long,
    private val repository: PurchasesRepositoryImpl
) {

    suspend operator fun invoke(
        productsForAppId: Map<Long, List<ShopProduct>>,
        productDetailsList: List<ProductDetails>,
        purchases: List<Purchase>
    ): List<PurchasableItem> {
        // An id missing from the map gives an empty list, not null; for example, productId 7 with
        // no key 7 returns an empty list.
        return productsForAppId[productId]
            ?.map { shopProduct ->
                val product = productDetailsList.firstOrNull { it.productId == shopProduct.normalizedAppleProductId }

                PurchasableItem(
                    product = shopProduct,
                    price = product?.let { repository.getOfferToken(it) },
                    isPurchased = purchases.firstOrNull { purchase ->
                        purchase.products.contains(shopProduct.normalizedAppleProductId)
                    }?.let { repository.isPurchased(it) } ?: false
                )
            }.orEmpty()
    }
}
