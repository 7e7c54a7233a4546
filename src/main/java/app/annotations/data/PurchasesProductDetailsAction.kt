/*
 * Wraps one product details query against the billing client, with the client and query parameters
 * fixed at construction so each invocation repeats the same query.
 */
package app.annotations.data

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

internal class PurchasesProductDetailsAction(
    private val billingClient: BillingClient,
    private val params: QueryProductDetailsParams
) {
    suspend operator fun invoke(): ProductDetailsResult {
        // Uses the billing library's coroutine extension, which suspends until the query finishes
        // instead of taking a callback.
        return billingClient.queryProductDetails(params)
    }
}
