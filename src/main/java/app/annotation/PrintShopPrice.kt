/*
 * Holds a print shop price, where currency and taxes may be absent.
 */
package app.annotation

data class PrintShopPrice(
    val price: Float,
    val currency: String?,
    val taxes: String?
)
