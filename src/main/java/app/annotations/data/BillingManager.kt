/*
 * Holds a billing client and a product-details lookup, and uses them to start a Play purchase for
 * a PurchasableItem. startConnection must run first: it stores the lookup and the client, which
 * stays null without the billing permission, and launchPurchaseFlow reads both fields. A purchase
 * resolves the item to ProductDetails, builds single-product flow params, adds the first offer
 * token for subscriptions, and logs the launch result.
 */
package app.annotations.data

import android.app.Activity
import android.content.Context
import android.util.Log
import app.annotation.PurchasableItem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener

public class BillingManager {
    /**
     * Set only by startConnection; it is null until then or when the permission check fails, and
     * launchPurchaseFlow returns at once while it is null.
     */
    private var billingClient: BillingClient? = null
    private var productDetailsSource: ProductDetailsSource? = null

    /**
     * Returns the same client it stores, so a caller gets null exactly when no purchase can be
     * launched.
     */
    public fun startConnection(
        context: Context,
        detailsSource: ProductDetailsSource,
        updateListener: PurchasesUpdatedListener
    ): BillingClient? {
        this.productDetailsSource = detailsSource
        // Only create a client when the app holds the billing permission
        val client: BillingClient? =
            if (context.packageManager.checkPermission("com.android.vending.BILLING", context.packageName) == 0) {
                billing.PlayBilling(updateListener)
            } else {
                null
            }
        this.billingClient = client
        return client
    }

    public fun launchPurchaseFlow(activity: Activity, purchasableItem: PurchasableItem) {
        val client = this.billingClient
        if (client == null) {
            return
        }
        // Readiness is only logged here; the steps below still run either way.
        if (!client.isReady) {
            Log.e("Billing", "LaunchBillingFlow: client is not ready.")
        }
        val productDetailsSource = this.productDetailsSource
        if (productDetailsSource != null) {
            // A null result from the source ends the call without launching or logging anything.
            val productDetails: ProductDetails? = productDetailsSource.getProductDetails(purchasableItem)
            if (productDetails != null) {
                val paramsBuilder: BillingFlowParams.ProductDetailsParams.Builder =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                val productType: String = productDetails.productType
                // "subs" is the Play Billing subscription product type; products of any other type
                // are launched without an offer token.
                if (productType == "subs") {
                    val offerDetailsList: List<ProductDetails.SubscriptionOfferDetails>? =
                        productDetails.subscriptionOfferDetails
                    if (offerDetailsList != null) {
                        // Always takes the first offer; an empty list sets no offer token.
                        val offerDetails: ProductDetails.SubscriptionOfferDetails? = offerDetailsList.firstOrNull()
                        if (offerDetails != null) {
                            val offerToken: String? = offerDetails.offerToken
                            if (offerToken != null) {
                                paramsBuilder.setOfferToken(offerToken)
                            }
                        }
                    }
                }
                // The flow always carries exactly one product.
                val productParams: List<BillingFlowParams.ProductDetailsParams> = listOf(paramsBuilder.build())
                val flowParams: BillingFlowParams =
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(productParams).build()
                val billingResult: BillingResult =
                    client.launchBillingFlow(activity, flowParams)
                Log.d(
                    "Billing",
                    "LaunchBillingFlow, BillingResponse code / message: " + billingResult.responseCode + " " + billingResult.debugMessage + "."
                )
            }
        }
    }

    /**
     * Supplied to startConnection; maps an item to the ProductDetails used to build the flow, or
     * to null when none is known.
     */
    fun interface ProductDetailsSource {
        fun getProductDetails(purchasableItem: PurchasableItem): ProductDetails?
    }
}
