package app.annotations.domain

import app.annotation.PurchasableItem
import kotlinx.coroutines.flow.Flow
import result2.Result

interface ReviewRepository {
    suspend fun refreshReviews(): Result<Unit>
    fun observeReviews(docId: Long): Flow<List<PurchasableItem>>
    /**
     * Posts by review id only.
     */
    suspend fun postReview(reviewId: Long): Result<Unit>
}
