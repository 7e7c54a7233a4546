/*
 * Puts version 11 on sale on StartHarness's server, starts the app and opens the purchase screen
 * from the publication details. It then hands a purchase straight to PlayBilling.current, as if
 * the billing client had reported it. The server refuses the purchase, so the settings must end up
 * with the library invalidated and nothing acknowledged.
 */
package purchase

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.annotations.domain.PreferencesRepository
import billing.PlayBilling
import com.android.billingclient.api.Purchase
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.ui.main.library.AppDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The purchase screen of a version on sale, from the running app's publication details. */
@RunWith(RobolectricTestRunner::class)
class PurchaseJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = app.close()

    @Test
    fun versionOnSaleShowsNoProductAndAPurchaseTheServerCanNotVerifyStaysUnpaid() {
        // The sale is changed before app.start(), so the app's first requests already see it.
        StartHarness.server!!.onSale += 11L
        app.start()
        app.clickText("Handbuch der Brandbekämpfung")
        app.waitFor("Buy")
        app.clickText("Buy")
        // the server's product list for the version and the billing client's inventory (restored through the server)
        app.waitFor("No products available.")
        // The repository is taken from the app's own bindings, so the test reads and writes the
        // same settings the app uses.
        val preferences = app.bound<PreferencesRepository>("preferencesRepositoryProvider")
        // written off the main thread while the main looper runs (a blocked main thread would wait for it for good)
        val written = CoroutineScope(Dispatchers.IO).async { preferences.setAnalyticsEnabled(false) }
        // The test polls isCompleted instead of awaiting the write.
        app.until { written.isCompleted }

        // The first argument is the purchase's JSON, whose acknowledged flag is false, and the
        // second is its signature.
        PlayBilling.current!!.buy(Purchase(
            """{"orderId":"o-1","packageName":"app.test","productId":"p-1","purchaseTime":1,"purchaseState":0,"purchaseToken":"t-1","acknowledged":false}""",
            "signature",
        ))
        // the purchase went to the server, which refused it: the library is reloaded, nothing acknowledged
        app.until { runBlocking { preferences.observeSettings().first().isLibraryInvalidated } }
        // An acknowledgement would have shown up in this list, and the refusal leaves it empty.
        assertEquals(emptyList<String>(), PlayBilling.current!!.acknowledged)
    }
}
