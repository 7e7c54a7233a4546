package purchase

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.SavedStateHandle
import app.annotations.data.BillingManager
import app.annotations.data.PurchasesRepositoryImpl
import app.annotations.data.fake
import app.annotations.domain.DocumentsRepository
import billing.PlayBilling
import com.android.billingclient.api.Purchase
import de.peltetro.lookup.ui.main.account.ServerApp
import de.peltetro.lookup.ui.main.account.showInGraph
import de.peltetro.lookup.ui.main.account.waitFor
import de.peltetro.lookup.ui.main.purchase.PurchaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Purchase of version 11 against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ServerApp()
    private val documents = fake<DocumentsRepository> { _, _ -> flowOf(null) }
    private val version = SavedStateHandle(mapOf("version_id" to 11L))

    @After
    fun stop() = app.stop()

    @Test
    fun purchaseTheServerCanNotVerifyStaysUnpaid() {
        val billing = BillingManager()
        val purchases = PurchasesRepositoryImpl(billing, app.apis.googlePlayApi(app.graph), app.preferences, app.context, CoroutineScope(Dispatchers.IO))
        rule.showInGraph("purchase/{version_id}") {
            PurchaseScreen(navController = it, model = PurchaseViewModel(documents, purchases, billing, app.accounts, version))
        }
        rule.waitFor("No products available.")
        runBlocking { app.preferences.setAnalyticsEnabled(false) }

        PlayBilling.current!!.buy(Purchase(
            """{"orderId":"o-1","packageName":"app.test","productId":"p-1","purchaseTime":1,"purchaseState":0,"purchaseToken":"t-1","acknowledged":false}""",
            "signature",
        ))
        rule.waitUntil(5000) { runBlocking { app.preferences.observeSettings().first().isLibraryInvalidated } }
        assertEquals(emptyList<String>(), PlayBilling.current!!.acknowledged)
    }
}
