/*
 * Drives the app's login screen end to end under Robolectric through an AppDriver that shares the
 * compose rule and exposes the server the app talks to. Each test prepares server state (readers,
 * installations) before `app.start()`, then works the UI inside `use`, so the started app is
 * closed however the test ends. Fields are filled by their index on screen, buttons are found by
 * their label, and every test ends by checking either a text that appears or the server's recorded
 * state. The web login test also reaches into the view tree to find the WebView and hand its
 * client a redirect directly.
 */
package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import annotation.request.RegisterInstallationRequestBody
import app.annotations.domain.ReferenceRepository
import de.peltetro.lookup.AppDriver
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ActivityScenario
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.ui.main.library.AppDriver as LibraryDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Installation

/** The login screen of the running app's account tab (the wrong-password case is AccountScreenTest's). */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Built on the same rule, so the driver's waits and clicks act on the hierarchy this class
     * queries with `rule`.
     */
    private val app = AppDriver(rule)

    @Test
    fun forgotPasswordAsksTheServerToMailTheReader() {
        // The reader exists on the server before the app starts; its `passwordResets` list is what
        // the final assertion counts.
        val reader = app.reader("forgot@example.org")
        app.start().use {
            app.loginScreen()
            app.type(0, reader.login)
            app.button("Forgot password?").performClick()
            app.button("Send").performClick()
            app.waitFor("A password reset e-mail has been sent.")
            // Exactly one reset must be recorded, so a request sent twice would fail here as well.
            assertEquals(1, reader.passwordResets.size)
        }
    }

    @Test
    fun deviceLimitOffersTheReadersDevicesAndRemovingOneLetsTheLoginThrough() {
        // Three installations, other-1 to other-3, are bound to the reader before start. Each has
        // a fresh server id and the model name "Phone n", which the list shows as "Phone n,
        // android". The login then answers with the device list instead of logging in.
        val reader = app.reader("limit@example.org")
        (1..3L).forEach { id ->
            app.server.installations["other-$id"] = Installation(
                app.server.nextId(), "other-$id", RegisterInstallationRequestBody("app.test", "d$id", "ANDROID", "Phone $id", "phone", "android"), 0,
            ).apply { this.reader = reader.login }
        }
        app.start().use {
            app.loginScreen()
            app.type(0, reader.login)
            app.type(1, "secret1")
            app.button("Log in").performClick()
            app.waitFor("Phone 2, android")
            StartHarness.reveal(rule, "Phone 2, android")
            // The clickable node under the row that holds "Phone 2, android" is that row's remove
            // control; the other rows' texts differ, so only this one matches.
            rule.onNode(hasClickAction() and hasAnyAncestor(hasAnyChild(hasText("Phone 2, android")))).performClick()
            app.button("Yes").performClick()
            // Waits on the server rather than the screen, because removal happens asynchronously;
            // a null reader means the installation is unbound.
            rule.waitUntil(10_000) { app.server.installations.getValue("other-2").reader == null }
            rule.onNodeWithText("Phone 2, android").assertDoesNotExist()

            // The login and password typed earlier are still in their fields, so a second tap
            // retries the same login.
            app.button("Log in").performClick()
            app.waitForLabel(reader.login)
            // this device took the freed place: other-1, other-3 and this one
            assertEquals(3, app.server.installations.values.count { it.reader == reader.login })
        }
    }

    @Test
    fun socialSignInIsCancelledAndTheDeprecatedProviderShowsItsNotice() {
        app.start().use {
            // the start's provider sync has stored the providers before the account tab opens
            val library = LibraryDriver(rule)
            // Blocks until the reference repository reports a last sync, so the providers are
            // stored before the account tab reads them; `first()` takes the flow's current value
            // on each poll.
            library.until { runBlocking { library.bound<ReferenceRepository>("referenceRepositoryProvider").observeLastSync().first() } != null }
            app.accountTab()
            app.waitFor("Log in with")
            // the icon buttons: the top bar's, the password field's, then the server's providers (Google, the deprecated Facebook)
            val icons = rule.onAllNodes(hasClickAction() and SemanticsMatcher("an icon button") {
                it.config.getOrNull(SemanticsProperties.Role) == Role.Button && SemanticsProperties.Text !in it.config
            }).assertCountEquals(4)
            // the sign-in stand-in ends as cancelled: no login, no message, and the buttons take taps again
            icons[2].performScrollTo().performClick()
            // `assertIsEnabled` proves the buttons take taps again after the cancelled sign-in.
            icons[3].performScrollTo().assertIsEnabled().performClick()
            app.waitFor("Facebook login no longer supported")
            // The screen is still the login form, so neither tap logged in or navigated away.
            rule.onNodeWithText("Forgot password?").assertExists()
        }
    }

    /** The edition's web login page, opened on the app's graph (this build's edition logs in by e-mail). */
    @Test
    fun webLoginStoresTheReaderThePageHandsBackAndShowsTheAccountPage() {
        app.start().use { scenario ->
            val nav = StartHarness.graph(scenario, rule)
            // Navigation runs on the activity's thread; the page URL is the server root with the
            // web login path appended.
            scenario.onActivity { nav.navigate(MainTab.webLogin("${app.server.root}weka/login")) }
            // The WebView is created after navigation composes, so the test polls the view tree
            // until one exists.
            rule.waitUntil(10_000) { webView(scenario) != null }
            // the page ends by loading the app's own scheme, which the screen's client catches
            val url = Uri.parse("lookup://app.test?user=web%40example.org&ifv=5e1d&token=tok-web")
            scenario.onActivity {
                val view = webView(scenario)!!
                // Robolectric loads no pages, so the test calls the client's
                // `shouldOverrideUrlLoading` itself with a hand-built request for the app's
                // scheme, as the page's closing redirect would.
                shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, object : WebResourceRequest {
                    override fun getUrl() = url
                    override fun isForMainFrame() = true
                    override fun isRedirect() = true
                    override fun hasGesture() = false
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                })
            }
            app.waitForLabel("web@example.org")
        }
    }

    /**
     * Walks the window's view tree depth-first from the decor view. It returns the last WebView
     * met, or null when there is none.
     */
    private fun webView(scenario: ActivityScenario<MainActivity>): WebView? {
        var found: WebView? = null
        fun walk(view: View) {
            if (view is WebView) found = view
            (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it)) } }
        }
        scenario.onActivity { walk(it.window.decorView) }
        return found
    }
}
