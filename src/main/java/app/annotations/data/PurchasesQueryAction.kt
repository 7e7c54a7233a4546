/*
 * Runs a purchases query on the billing client using parameters built from a stored builder.
 */
package app.annotations.data

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

internal class PurchasesQueryAction(
    private val billingClient: BillingClient,
    private val queryParams: QueryPurchasesParams.Builder
) {
    suspend operator fun invoke(): PurchasesResult {
        // build() runs on each invocation, so changes made to the shared builder between calls
        // show up in the next query.
        return billingClient.queryPurchasesAsync(queryParams.build())
    }

}
