/*
 * Describes a purchasable product of some kind, and its duration may be null.
 */
package app.annotation

data class ShopProduct(
    val id: Long,
    val appleProductId: String,
    val type: ProductKind,
    val title: String,
    val description: String,
    val duration: Int?,
) {

    /**
     * Lowercased again on every read, not stored: ABC.Pro reads as abc.pro.
     */
    val normalizedAppleProductId: String
        get() = appleProductId.lowercase()
}
