/*
 * Immutable snapshot the purchase screen renders; the defaults describe a screen with no version,
 * items or error.
 */
package purchase

import app.annotation.DocumentVersion
import app.annotation.PurchasableItem
import app.api.ApplicationError

data class PurchaseState(
    val version: DocumentVersion? = null,
    val isLoading: Boolean = false,
    val items: List<PurchasableItem> = emptyList(),
    val error: ApplicationError? = null
)
