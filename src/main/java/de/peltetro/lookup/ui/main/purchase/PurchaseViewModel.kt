/*
 * Drives the purchase screen for one document version by merging the document, the purchasable
 * items, a loading flag and an error into one StateFlow. On creation it calls submitReview once
 * and shows loading while it runs. Buying a rentable item first checks that sync is enabled and
 * otherwise reports an error instead of starting billing.
 */
package de.peltetro.lookup.ui.main.purchase

import android.app.Activity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.PurchasableItem
import app.annotations.data.BillingManager
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.ReviewRepository
import app.api.ApplicationError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import purchase.PurchaseState
import result2.Result

class PurchaseViewModel(
    documentsRepository: DocumentsRepository,
    private val purchasesRepository: ReviewRepository,
    private val billingClientManager: BillingManager,
    private val accountRepository: AccountRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Throws if "version_id" is missing from the saved state.
     */
    private val versionId = savedStateHandle.get<Number>("version_id")!!.toLong()
    private val documentFlow = documentsRepository.observeDocument(versionId)

    /**
     * The empty-list start value lets the combine below get items before the repository emits.
     */
    private val purchasableItems = purchasesRepository
        .observeReviews(versionId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val loading = MutableStateFlow(false)
    private val purchaseMessage = MutableStateFlow<ApplicationError?>(null)


    /**
     * combine emits only after each of its four inputs has emitted, so state stays at
     * PurchaseState() until documentFlow produces a value.
     */
    val state: StateFlow<PurchaseState> = combine(
        documentFlow, purchasableItems, loading, purchaseMessage
    ) { document, purchasables, loaded, message ->
        PurchaseState(
            version = document,
            isLoading = loaded,
            items = purchasables,
            error = message,
        )
    }
        .stateIn(viewModelScope, SharingStarted.Eagerly, PurchaseState())

    init {
        viewModelScope.launch {
            loading.value = true
            val result = purchasesRepository.submitReview(versionId)
            // Only a failure changes the message, and a success leaves any earlier error in place.
            if (result is Result.Error) {
                purchaseMessage.value = result.error
            }
            loading.value = false
        }
    }

    /**
     * Sets the error to null, and it stays null until a later failure.
     */
    fun consumeError() {
        purchaseMessage.value = null
    }

    fun initiateBillingFlow(activity: Activity, purchasableItem: PurchasableItem) {
        viewModelScope.launch {
            // Some items may only be bought with a reader account
            if (purchasableItem.product.type.isRentable()) {
                // first() reads the current sync setting once and does not wait for later changes.
                val syncEnabled = accountRepository.observeSyncEnabled().first()
                if (syncEnabled) {
                    billingClientManager.launchPurchaseFlow(activity, purchasableItem)
                } else {
                    // The user sees this error through state, and no billing flow starts.
                    purchaseMessage.value = ApplicationError.ReaderAccountRequiredForPurchase
                }
            } else {
                billingClientManager.launchPurchaseFlow(activity, purchasableItem)
            }
        }
    }
}
