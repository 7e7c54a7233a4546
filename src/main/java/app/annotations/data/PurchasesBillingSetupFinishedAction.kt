/*
 * Invoking this action only delegates to the purchases repository's refreshReviews.
 */
package app.annotations.data

internal class PurchasesBillingSetupFinishedAction(private val repository: PurchasesRepositoryImpl) {
    suspend operator fun invoke() {
        repository.refreshReviews()
    }
}
