/*
 * Pairs a shop product with optional price text and whether it is purchased.
 */
package app.annotation

data class PurchasableItem(
    val product: ShopProduct,
    val price: String?,
    val isPurchased: Boolean,
)
