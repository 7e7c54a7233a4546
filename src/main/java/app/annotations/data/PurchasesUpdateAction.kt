package app.annotations.data

import com.android.billingclient.api.Purchase

internal class PurchasesUpdateAction(
    private val repository: PurchasesRepositoryImpl,
    private val purchases: List<Purchase>
) {

    suspend operator fun invoke() {
        // Always processed as an update, not as a full inventory.
        repository.processPurchaseList(list = purchases, fromProcessInventory = false)
    }
}
