package app.annotations.domain

import app.annotation.PurchasableItem
import kotlinx.coroutines.flow.Flow
import result2.Result

interface ReviewRepository {
    suspend fun refreshReviews(): Result<Unit>
    /** Products of a version with their store price and whether they are bought. */
    fun observeReviews(versionId: Long): Flow<List<PurchasableItem>>
    /**
     * Loads the version's products and the store's purchases and details, and has the purchases
     * verified by the server.
     */
    suspend fun submitReview(versionId: Long): Result<Unit>
}
