/*
 * Keeps the app's view of Google Play one-time and subscription products in sync with the billing
 * client and with a backend that checks receipts. refreshReviews and submitReview run
 * queryAndProcessBillingInventory, which fills an InventoryBuilder step by step (version products,
 * both kinds of purchases, then product details) and hands the built ShopInventory to
 * processInventory. processInventory stores the inventory into three state flows, sends PURCHASED
 * receipts for verification, and consumes or acknowledges each verified one. observeReviews
 * combines the same three flows into purchasable items. The billing connection is retried with a
 * doubling delay, and two mutexes serialize the read-modify-write updates of the version-product
 * and purchase flows.
 */
package app.annotations.data

import android.content.Context
import android.util.Log
import api.auth.GooglePlayApi
import app.annotation.ProductKind
import app.annotation.PurchasableItem
import app.annotation.ShopProduct
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ReviewRepository
import app.api.ApplicationError
import app.remote.dto.ReceiptDTO
import annotation.request.VerifyVersionProductRequestBody
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONException
import remote.result.VerifyPurchasesResult
import result2.Result
import result2.map
import result2.onFailure
import result2.onSuccess
import kotlin.math.min

/**
 * billingClientManager and context are used only while initializing billingClient and are not kept
 * as fields.
 */
class PurchasesRepositoryImpl(
        billingClientManager: BillingManager,
        private val shopApi: GooglePlayApi,
        private val appStateRepository: PreferencesRepository,
        context: Context,
        private val coroutineScope: CoroutineScope,
) : ReviewRepository {
    /**
     * Delay before the next reconnection attempt. It is reset to 1000 after a successful setup and
     * doubled after each scheduled retry, capped at 900000 ms (15 * 60 * 1000).
     */
    private var retryDelayMillis: Long = 1000

    /**
     * Passed to every startConnection call. An OK result resets the backoff and runs the
     * setup-finished action; any other code schedules another connection attempt.
     */
    private val billingSetupListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            Log.d(BILLING_TAG, "onBillingSetupFinished, code/message: ${billingResult.responseCode} / ${billingResult.debugMessage}")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                retryDelayMillis = 1000
                // The action runs in the repository's scope on the IO dispatcher, so the callback
                // returns without waiting for it.
                coroutineScope.launch(Dispatchers.IO) {
                    PurchasesBillingSetupFinishedAction(this@PurchasesRepositoryImpl)()
                }
            } else {
                retryBillingServiceConnectionWithExponentialBackoff()
            }
        }

        // A disconnect schedules the same backoff retry as a failed setup.
        override fun onBillingServiceDisconnected() {
            Log.d(BILLING_TAG, "onBillingServiceDisconnected.")
            retryBillingServiceConnectionWithExponentialBackoff()
        }
    }

    /**
     * Forwards every Play purchase callback to onPurchasesUpdated.
     */
    private val purchasesUpdatedListener =
            PurchasesUpdatedListener { responseInfo, list -> onPurchasesUpdated(responseInfo, list) }

    // Version-scoped products
    private val versionProducts = MutableStateFlow<Map<Long, List<ShopProduct>>>(emptyMap())
    /**
     * Makes the copy-then-put in setVersionProducts atomic, so two concurrent writers cannot drop
     * each other's version entry.
     */
    private val versionMutex = Mutex()

    // General product info - not version specific
    private val productDetailsProvider = BillingManager.ProductDetailsSource { purchasableItem ->
        findProductDetails(purchasableItem)
    }
    /**
     * Replaced as a whole on every inventory pass. findProductDetails and observeReviews read it.
     */
    private val activeProductDetails = MutableStateFlow<List<ProductDetails>>(emptyList())

    // 1c. Purchases from GooglePlay
    private val activePurchases = MutableStateFlow<List<Purchase>>(emptyList())
    /**
     * Guards every read-modify-write of activePurchases in setActivePurchases,
     * updateActivePurchases and removeConsumedPurchase.
     */
    private val purchasesMutex = Mutex()

    // 2. BillingClient with the associated Google API.
    private val billingClient = billingClientManager.startConnection(context, productDetailsProvider, purchasesUpdatedListener)?.apply {
        // Property initializers run in declaration order, so the listeners and
        // productDetailsProvider above must stay declared before this property or they would be
        // passed uninitialized. A null client from the manager leaves billingClient null, and
        // queryAndProcessBillingInventory then returns BillingIsNotConfigured.
        if (!isReady) {
            startConnection(billingSetupListener)
        }
    }

    /**
     * Only an OK code with a non-null list leads to work. The other listed codes are only logged,
     * and codes missing from the when are ignored silently.
     */
    private fun onPurchasesUpdated(responseInfo: BillingResult, list: List<Purchase>?) {
        Log.d(BILLING_TAG, "BillingResult [${responseInfo.responseCode}]: ${responseInfo.debugMessage}")
        when (responseInfo.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Launched without a dispatcher, so it runs on the scope's own dispatcher.
                if (list != null) coroutineScope.launch { PurchasesUpdateAction(this@PurchasesRepositoryImpl, list)() }
                else Log.e(BILLING_TAG, "PurchasesUpdatedListener: null purchase list returned from 'OK' response!")
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(BILLING_TAG, "PurchasesUpdatedListener: User canceled the purchase")
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Log.i(BILLING_TAG, "PurchasesUpdatedListener: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Log.i(BILLING_TAG, "PurchasesUpdatedListener: The user already owns this item")
        }
    }

    /**
     * Only the PURCHASED state counts. Purchases in any other state are left out of the receipts
     * sent for verification.
     */
    internal fun isPurchased(purchase: Purchase) = purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    /**
     * A null version skips loading version products, so details are queried only for products that
     * already appear in purchases.
     */
    override suspend fun refreshReviews(): Result<Unit> {
        return queryAndProcessBillingInventory(null)
    }

    /**
     * Passing the version id also loads that version's product list (from cache or the API), so
     * its products get details even when they are not owned.
     */
    override suspend fun submitReview(versionId: Long): Result<Unit> {
        return queryAndProcessBillingInventory(versionId)
    }

    /**
     * Emits again whenever any of the three flows changes. All three are StateFlows with initial
     * values, so the first emission comes at once.
     */
    override fun observeReviews(versionId: Long): Flow<List<PurchasableItem>> {
        val purchasableItems = PurchasesPurchasableItemsAction(versionId, this)
        return combine(
                versionProducts,
                activeProductDetails,
                activePurchases,
        ) { products, details, purchases -> purchasableItems(products, details, purchases) }
    }

    /**
     * The steps must stay in this order so that version products and details are stored before
     * purchases are verified and consumed or acknowledged. versionData is present only when the
     * builder was given a version id.
     */
    private suspend fun processInventory(inventory: ShopInventory) {
        // 1. Store incoming version products
        inventory.versionData?.let {
            setVersionProducts(it.id, it.products)
        }

        // 2. Store new product details for all products
        activeProductDetails.value = inventory.productsDetails

        // 3. Process all in-app and subscription purchases
        processPurchaseList(inventory.purchases, true)
    }

    /**
     * Has two modes. From an inventory pass, the full list, pending purchases included, replaces
     * activePurchases, and restoreAllPurchases is called even with no receipts. Otherwise the work
     * happens only if at least one purchase is PURCHASED: the list is merged by token and sent to
     * verifyPurchases. Analytics is enabled at the end in every case, whether verification fails
     * or no receipts exist.
     */
    internal suspend fun processPurchaseList(list: List<Purchase>, fromProcessInventory: Boolean) {
        // Receipts keep the order of the filtered list, which processVerificationResult relies on
        // when matching by index.
        val receipts: List<ReceiptDTO> = list.filter { isPurchased(it) }.map {
            ReceiptDTO(
                    receiptData = it.originalJson,
                    signature = it.signature
            )
        }

        if (fromProcessInventory) {
            setActivePurchases(list)

            // A verification error is only logged. The purchases stay stored, but nothing is
            // consumed or acknowledged.
            val verifyResult = shopApi.restoreAllPurchases(VerifyVersionProductRequestBody(receipts))
            when (verifyResult) {
                is Result.Error -> Log.e(BILLING_TAG, "Restore receipts error: ${verifyResult.error}")
                is Result.Success -> processVerificationResult(receipts, verifyResult.value)
            }

        } else if (receipts.isNotEmpty()) {
            updateActivePurchases(list)

            val verifyResult = shopApi.verifyPurchases(VerifyVersionProductRequestBody(receipts))
            when (verifyResult) {
                is Result.Error -> Log.e(BILLING_TAG, "Verify receipts error: ${verifyResult.error}")
                is Result.Success -> processVerificationResult(receipts, verifyResult.value)
            }
        }

        appStateRepository.setAnalyticsEnabled(true)
    }

    private suspend fun processVerificationResult(
            receipts: List<ReceiptDTO>,
            result: VerifyPurchasesResult
    ) {
        // Assumes the i-th verification belongs to the i-th receipt, and that there are no more
        // verifications than receipts. Unverified entries are skipped.
        result.verifications.forEachIndexed { index, verification ->
            if (verification.verified) {
                // A rental type makes the receipt consumable. A null type counts as not
                // consumable.
                processReceipt(receipts[index], verification.type?.isRental() == true)
            }
        }
    }

    /**
     * Rebuilds a Purchase from the stored JSON and signature so its token can be used. Unparsable
     * JSON skips the receipt. Consumables are consumed every time, while other purchases are
     * acknowledged only if they are not acknowledged yet.
     */
    private suspend fun processReceipt(receipt: ReceiptDTO, consumable: Boolean) {
        val purchase = try {
            Purchase(receipt.receiptData, receipt.signature)
        } catch (e: JSONException) {
            Log.e(BILLING_TAG, "Failed to recreate purchase from the receipt DTO:\n${receipt.receiptData}}")
            return
        }
        Log.d(BILLING_TAG, "Processing verified receipt:\n${receipt.receiptData}\nisConsumable: $consumable\nacknowledged: ${purchase.isAcknowledged}")
        if (consumable) {
            consumePurchase(purchase)
        } else if (!purchase.isAcknowledged) {
            acknowledgePurchase(purchase)
        }
    }

    /**
     * A snapshot of one query pass, built by InventoryBuilder and consumed by processInventory.
     */
    data class ShopInventory(
            val versionData: VersionData?,
            val inAppPurchases: List<Purchase>,
            val subPurchases: List<Purchase>,
            val productsDetails: List<ProductDetails>
    ) {
        /**
         * Computed on each access: in-app purchases first, then subscriptions.
         */
        val purchases: List<Purchase>
            get() = inAppPurchases + subPurchases


        /**
         * Holds the product list of one version, stored in versionProducts under id.
         */
        data class VersionData(val id: Long, val products: List<ShopProduct>)

        /**
         * Filled in stages by queryAndProcessBillingInventory. getProductParams reads the products
         * and purchases, so it must be called after the set calls for them.
         */
        class InventoryBuilder(private val versionId: Long?) {

            private var products: List<ShopProduct> = emptyList()
            private var inAppPurchases: List<Purchase> = emptyList()
            private var subPurchases: List<Purchase> = emptyList()
            private var inAppProductDetails: List<ProductDetails> = emptyList()
            private var subProductDetails: List<ProductDetails> = emptyList()

            /**
             * Only AR_SUBSCRIPTION maps to SUBS. Every other kind is queried as INAPP.
             */
            private fun getProductType(product: ShopProduct): String {
                return if (isSubscription(product)) {
                    BillingClient.ProductType.SUBS
                } else BillingClient.ProductType.INAPP
            }

            private fun isSubscription(product: ShopProduct): Boolean {
                return product.type == ProductKind.AR_SUBSCRIPTION
            }

            /**
             * normalizedAppleProductId is used as the Play product id. findProductDetails matches
             * details on the same field, so both must stay in step.
             */
            private fun toProductParams(product: ShopProduct): QueryProductDetailsParams.Product {
                return QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(product.normalizedAppleProductId)
                        .setProductType(getProductType(product))
                        .build()
            }

            /**
             * A purchase can hold several product ids, and each one yields its own param.
             */
            private fun purchaseToProductParams(purchase: Purchase, type: String): List<QueryProductDetailsParams.Product> {
                return purchase.products.map {
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(type)
                            .build()
                }
            }

            /**
             * Joins this type's version products with the product ids of this type's purchases,
             * then drops repeats with distinct(). For example, an INAPP version product B plus an
             * in-app purchase of B and C gives B, B, C before distinct(). An unknown type gets no
             * purchase ids.
             */
            fun getProductParams(type: String): List<QueryProductDetailsParams.Product> {
                val params = this.products.filter { getProductType(it) == type }.map(::toProductParams)
                val purchases = when (type) {
                    BillingClient.ProductType.SUBS -> subPurchases
                    BillingClient.ProductType.INAPP -> inAppPurchases
                    else -> emptyList()
                }
                return (params + purchases.flatMap { purchaseToProductParams(it, type) }).distinct()
            }

            /**
             * versionData stays null without a version id, even if products were set. The details
             * of both types are merged and deduplicated.
             */
            fun build(): ShopInventory {
                return ShopInventory(
                        versionData = versionId?.let {
                            VersionData(
                                    id = it,
                                    products = products
                            )
                        },
                        inAppPurchases = inAppPurchases,
                        subPurchases = subPurchases,
                        productsDetails = (inAppProductDetails + subProductDetails).distinct()
                )
            }

            fun setInAppProductDetails(productDetails: List<ProductDetails>) {
                inAppProductDetails = productDetails
            }

            fun setInAppPurchases(purchases: List<Purchase>) {
                inAppPurchases = purchases
            }

            fun setSubProductDetails(productDetails: List<ProductDetails>) {
                subProductDetails = productDetails
            }

            fun setSubPurchases(purchases: List<Purchase>) {
                subPurchases = purchases
            }

            fun setVersionProducts(products: List<ShopProduct>) {
                this.products = products
            }
        }
    }

    //
    // Private helper methods
    //
    private fun findProductDetails(purchasableItem: PurchasableItem): ProductDetails? {
        // Returns the first match, or null if no details are loaded yet.
        return activeProductDetails.value.firstOrNull { it.productId == purchasableItem.product.normalizedAppleProductId }
    }

    /**
     * The result is only logged, and a failed acknowledgement is not retried here.
     */
    private suspend fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgeResult = withContext(Dispatchers.IO) {
            // Throws IllegalArgumentException if the manager returned no client.
            val client = requireNotNull(billingClient)
            val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            client.acknowledgePurchase(params)
        }
        if (acknowledgeResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(BILLING_TAG, "Successful acknowledgement.")
        } else {
            Log.e(BILLING_TAG, "Error while acknowledging: ${acknowledgeResult.debugMessage}")
        }
    }

    /**
     * The purchase is removed from activePurchases only on OK, so observers keep seeing it when
     * consumption fails.
     */
    private suspend fun consumePurchase(purchase: Purchase) {
        val consumeResult = withContext(Dispatchers.IO) {
            val client = requireNotNull(billingClient)

            // Creating a consume param
            val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // Consume the purchase
            client.consumePurchase(consumeParams)
        }
        if (consumeResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(BILLING_TAG, "Error while consuming: ${consumeResult.billingResult.debugMessage}")
            return
        }
        Log.d(BILLING_TAG, "Successful consumption. Removing the purchase.")
        removeConsumedPurchase(purchase)
    }

    /**
     * Returns the formatted price, not a token: the one-time offer price for INAPP, or the first
     * pricing phase of the first offer for SUBS. An empty offer or phase list throws
     * IndexOutOfBoundsException, and other product types give null.
     */
    internal fun getOfferToken(productDetails: ProductDetails): String? {
        fun oneTime(): String? {
            return productDetails.oneTimePurchaseOfferDetails?.formattedPrice
        }

        fun subscription(): String? {
            val offers = productDetails.subscriptionOfferDetails
            val pricingPhase = offers?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
            return pricingPhase?.formattedPrice
        }
        return when (productDetails.productType) {
            BillingClient.ProductType.INAPP -> oneTime()
            BillingClient.ProductType.SUBS -> subscription()
            else -> null
        }
    }

    /**
     * A full replacement used for inventory passes, taken under the lock so it cannot interleave
     * with a merge.
     */
    private suspend fun setActivePurchases(purchasesList: List<Purchase>) {
        purchasesMutex.withLock {
            activePurchases.value = purchasesList
        }
    }

    /**
     * Merges by purchase token. Existing entries keep their order and are replaced in place by a
     * newer purchase with the same token, and purchases with unseen tokens are appended. For
     * example, current [a1, b1] with new [b2, c] (b2 shares b1's token) gives [a1, b2, c]. A token
     * repeated in the new list replaces only once, and the extra copy is appended.
     */
    private suspend fun updateActivePurchases(purchasesList: List<Purchase>) {
        purchasesMutex.withLock {
            val remainingNewPurchases = purchasesList.toMutableList()
            val updatedPurchases = activePurchases.value.map { currentPurchase ->
                val index = remainingNewPurchases.indexOfFirst {
                    it.purchaseToken == currentPurchase.purchaseToken
                }
                if (index != -1) {
                    remainingNewPurchases.removeAt(index)
                } else {
                    currentPurchase
                }
            }
            activePurchases.value = updatedPurchases + remainingNewPurchases
        }
    }

    /**
     * Drops every entry with the consumed token.
     */
    private suspend fun removeConsumedPurchase(purchase: Purchase) {
        purchasesMutex.withLock {
            activePurchases.value = activePurchases.value.filterNot {
                it.purchaseToken == purchase.purchaseToken
            }
        }
    }

    /**
     * Each step returns the first failure it meets, and nothing is stored unless all five queries
     * succeed. Product details are queried last because getProductParams needs the version
     * products and both purchase lists already in the builder.
     */
    private suspend fun queryAndProcessBillingInventory(versionId: Long?): Result<Unit> {
        val billingClient = this.billingClient ?: return Result.Error(ApplicationError.BillingIsNotConfigured)

        // ready?
        if (!billingClient.isReady) {
            Log.e(BILLING_TAG, "QueryPurchases: BillingClient is not ready.")
            return Result.Error(ApplicationError.BillingError("BillingClient is not ready."))
        }

        val builder = ShopInventory.InventoryBuilder(versionId)

        // The bare return inside onFailure leaves this whole function, which the language allows
        // only because the lambda is inlined.
        val products = retrieveProducts(versionId).onSuccess {
            builder.setVersionProducts(it)
        }
        products.onFailure {
            return Result.Error(it)
        }

        val inAppPurchases = queryPurchases(billingClient, BillingClient.ProductType.INAPP).onSuccess {
            builder.setInAppPurchases(it)
        }

        inAppPurchases.onFailure {
            return Result.Error(it)
        }

        val subPurchases = queryPurchases(billingClient, BillingClient.ProductType.SUBS).onSuccess {
            builder.setSubPurchases(it)
        }

        subPurchases.onFailure {
            return Result.Error(it)
        }

        // An empty params list succeeds without a Play call (see queryProductDetails).
        val inAppProductDetails = queryProductDetails(billingClient, builder.getProductParams(BillingClient.ProductType.INAPP)).onSuccess {
            builder.setInAppProductDetails(it)
        }

        inAppProductDetails.onFailure {
            return Result.Error(it)
        }

        val subProductDetails = queryProductDetails(billingClient, builder.getProductParams(BillingClient.ProductType.SUBS)).onSuccess {
            builder.setSubProductDetails(it)
        }

        subProductDetails.onFailure {
            return Result.Error(it)
        }

        val inventory = builder.build()
        processInventory(inventory)
        return Result.Success(Unit)
    }

    /**
     * An OK code with a non-null list succeeds even when fewer details come back than were
     * requested; the mismatch is only logged. Every other case, including OK with a null list,
     * returns a BillingError carrying the debug message.
     */
    private suspend fun queryProductDetails(billingClient: BillingClient, billingProducts: List<QueryProductDetailsParams.Product>): Result<List<ProductDetails>> {
        if (billingProducts.isEmpty()) {
            return Result.Success(emptyList())
        }

        val params = QueryProductDetailsParams.newBuilder().setProductList(billingProducts).build()

        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params)
        }

        val responseCode = productDetailsResult.billingResult.responseCode
        val found = productDetailsResult.productDetailsList
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (found != null) {
                    if (billingProducts.size != found.size) {
                        Log.e(BILLING_TAG, "QueryProductDetails: expected ${billingProducts.size}, found ${found.size} ProductDetails. " +
                                "Check to see if the products you requested are correctly published " +
                                "in the Google Play Console.")
                    } else {
                        Log.i(BILLING_TAG, "QueryProductDetails: found ${found.size} SkuDetails.")
                    }
                    return Result.Success(found)
                } else
                    Log.e(BILLING_TAG, "QueryProductDetails: got null ProductDetails list. " +
                            "Check to see if the products you requested are correctly published " +
                            "in the Google Play Console.")
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(BILLING_TAG, "QueryProductDetails, code/message: $responseCode ${productDetailsResult.billingResult.debugMessage}.")

            BillingClient.BillingResponseCode.ERROR -> Log.e(BILLING_TAG, "QueryProductDetails, code/message: $responseCode ${productDetailsResult.billingResult.debugMessage}.")
        }
        return Result.Error(ApplicationError.BillingError(productDetailsResult.billingResult.debugMessage))
    }

    /**
     * Only an OK response yields the purchase list. Any other code becomes a BillingError with the
     * debug message.
     */
    private suspend fun queryPurchases(billingClient: BillingClient, type: String): Result<List<Purchase>> {
        val params = QueryPurchasesParams.newBuilder().setProductType(type)
        val purchasesResult = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(params.build())
        }
        Log.d(BILLING_TAG,
                "QueryPurchases ($type), code/message: ${purchasesResult.billingResult.responseCode} / ${purchasesResult.billingResult.debugMessage}.")

        return if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Result.Success(purchasesResult.purchasesList)
        } else {
            Result.Error(ApplicationError.BillingError(purchasesResult.billingResult.debugMessage))
        }
    }

    /**
     * The cache is only read here. Freshly fetched products are cached by processInventory only
     * after the whole pass succeeds, so a failed pass leaves nothing cached.
     */
    private suspend fun retrieveProducts(versionId: Long?): Result<List<ShopProduct>> {
        // 1. versionId
        if (versionId == null) return Result.Success(emptyList())

        // 2. already loaded cache
        val cachedProducts = versionProducts.value[versionId]
        if (cachedProducts != null) return Result.Success(cachedProducts)

        // 3. fetch products
        val versionProductsResult = shopApi.getVersionProducts(versionId)
        return versionProductsResult.map { it.products.map { entry -> entry.toShopProduct() } }
    }

    /**
     * Each call schedules one attempt after the current delay, then doubles the delay. Starting
     * from 1000 ms, the delays run 1000, 2000 … 512000, and then stay at the 900000 cap because
     * 1024000 is larger.
     */
    private fun retryBillingServiceConnectionWithExponentialBackoff() {
        fun doRetry() {
            billingClient?.startConnection(billingSetupListener)
        }

        coroutineScope.launch {
            delay(retryDelayMillis)
            doRetry()
            retryDelayMillis = min(retryDelayMillis * 2, 15 * 60 * 1000L)
        }
    }

    /**
     * Copies the map and adds or overwrites this version's entry, so collectors always receive a
     * new map instance.
     */
    private suspend fun setVersionProducts(versionId: Long, products: List<ShopProduct>) {
        versionMutex.withLock {
            versionProducts.value = versionProducts.value.toMutableMap().apply { put(versionId, products) }
        }
    }

    /**
     * The log tag shared by every message in this class.
     */
    companion object {
        private const val BILLING_TAG = "Billing"
    }
}
