package app.annotations.domain

import app.annotation.FileNode
import app.annotation.MediaFileDownload
import app.annotation.SearchItem
import kotlinx.coroutines.flow.Flow
import result2.Result

interface SubscriptionRepository {
    suspend fun purchaseSubscription(itemId: Long, userId: Long): Result<SearchItem>
    suspend fun restorePurchases(itemId: Long)
    suspend fun applyGiftCode(promo: SearchItem.FileItem)
    suspend fun hasValidPurchase(itemId: Long): Result<Boolean>
    suspend fun fetchPurchasesData(itemId: Long, userId: String): Result<List<FileNode>>
    suspend fun getSessionToken(itemId: Long, userId: Long): Result<String>
    /**
     * Keyed by session id as a String, while the purchase calls take a numeric user id.
     */
    suspend fun getExpiryDate(itemId: Long, sessionId: String): Result<Long>
    fun getIapProduct(productId: Long): Flow<MediaFileDownload?>
    fun getProductCatalog(): Flow<List<MediaFileDownload>>
    suspend fun retrieveProducts(itemId: Long): Result<MediaFileDownload?>
    fun markOfferReminder(dueDate: Long)
    /**
     * The purchase may be null; now is passed in rather than read inside, so callers control the
     * reference time.
     */
    suspend fun calculateRemainingTime(purchase: SearchItem.FileItem?, now: Long): Long
}
