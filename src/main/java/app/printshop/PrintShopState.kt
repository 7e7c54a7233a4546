/*
 * Holds everything the print shop screen shows: optional version and price, two progress flags, an
 * optional error, and a pending URL event.
 */
package app.printshop

import app.annotation.DocumentVersion
import app.api.ApplicationError

data class PrintShopState(
    val version: DocumentVersion? = null,
    val price: String? = null,
    val isPriceLoadingInProgress: Boolean = false,
    val isOrderInProgress: Boolean = false,
    val error: ApplicationError? = null,
    val event: PrintShopEvent? = null
)

/** The print shop's landing page to open. */
data class PrintShopEvent(val url: String)
