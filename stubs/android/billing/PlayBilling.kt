// Stand-in for Google Play billing: the Play Store can't run here. It connects at once, knows no
// product (none is for sale here) and holds no purchase, so every item stays unpaid. Only a
// test's own call to [PlayBilling.buy] puts a purchase in it; the app's checks (server
// verification, acknowledgement) then run as they would on a device.
package billing

import android.app.Activity
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode

class PlayBilling(private val updates: PurchasesUpdatedListener) : BillingClient() {
    private var connected = false
    private val purchases = mutableListOf<Purchase>()
    /** Tokens of the purchases the app acknowledged or consumed. */
    val acknowledged = mutableListOf<String>()

    init { current = this }

    /** A test's purchase: Play reports it to the app as a new purchase. */
    fun buy(purchase: Purchase) {
        purchases += purchase
        updates.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase))
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
    private val unsupported get() = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

    override fun startConnection(listener: BillingClientStateListener) {
        connected = true
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }
    override fun endConnection() { connected = false }
    override fun isReady() = connected
    override fun getConnectionState() = if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    /**
     * Purchases of every product type come back, whatever type is asked for; Play returns only
     * those of the requested type.
     */
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases.toList())
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases.toList())
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), emptyList())
    /**
     * Play would open its purchase screen and answer OK.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = result(BillingResponseCode.ITEM_UNAVAILABLE)
    /**
     * The token is recorded, but the stored purchase stays unacknowledged in later queries,
     * whereas Play marks it acknowledged.
     */
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        acknowledged += params.purchaseToken
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        acknowledged += params.purchaseToken
        purchases.removeAll { it.purchaseToken == params.purchaseToken }
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken)
    }
    override fun isFeatureSupported(feature: String) = unsupported
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = unsupported
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = unsupported
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unsupported
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) =
        l.onAlternativeBillingOnlyTokenResponse(unsupported, null)
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) =
        l.onExternalOfferReportingDetailsResponse(unsupported, null)
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = l.onBillingConfigResponse(unsupported, null)
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) =
        l.onAlternativeBillingOnlyAvailabilityResponse(unsupported)
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = l.onExternalOfferAvailabilityResponse(unsupported)
    /**
     * History stays empty even after buy; Play would list the latest purchase of each product.
     */
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) =
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), emptyList())
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) =
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), emptyList())
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = l.onSkuDetailsResponse(unsupported, null)

    companion object {
        /** The client the app made last. */
        @Volatile var current: PlayBilling? = null
    }
}
