/*
 * Drives the account tab of the running app against the ContentServer: each test registers a
 * reader on the server, starts the app through AppDriver and walks the screens by their visible
 * texts and buttons. Results are checked on both sides, on screen and in the server's readers and
 * installations, with waits wherever the app answers asynchronously. The library's AppDriver,
 * imported under another name, serves where a test needs a bound repository or a generic wait.
 */
package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import annotation.request.RegisterInstallationRequestBody
import app.annotations.domain.AccountRepository
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.main.library.AppDriver as LibraryDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import de.peltetro.lookup.StartHarness
import stubs.server.Installation
import androidx.compose.ui.test.performClick
import de.peltetro.lookup.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account tab of the running app against the stand-in server: redirect, login, account page. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @Test
    fun accountTabRedirectsToLoginWhereAWrongPasswordShowsItsErrorAndTheRightOneTheAccountPage() {
        // The right password, typed later, is secret1.
        val reader = app.reader("first@example.org")
        app.start().use {
            app.loginScreen()
            app.type(0, reader.login)
            app.type(1, "wrong-1")
            app.button("Log in").performClick()
            // The failure is matched as part of a longer message text.
            app.waitFor("reader.login.failed", substring = true)
            app.button("OK").performClick()

            app.type(1, "secret1")
            app.button("Log in").performClick()
            app.waitForLabel(reader.login)
            // boundReaders must list exactly this login after the login.
            assertEquals(listOf(reader.login), app.boundReaders())
            // back on the library and again on the account tab: the redirect goes to the account page
            app.tab(0)
            app.waitFor("Atemschutz kompakt")
            app.accountTab()
            app.waitForLabel(reader.login)
        }
    }

    @Test
    fun logoutAfterConfirmingFreesTheInstallation() {
        val reader = app.reader("logout@example.org")
        app.start().use {
            app.logIn(reader)
            // The top bar's action asks for confirmation before it logs out.
            app.topBarAction().performClick()
            app.button("Yes").performClick()
            app.waitFor("Forgot password?")
            // After the logout boundReaders lists no login.
            assertEquals(emptyList<String>(), app.boundReaders())
        }
    }

    @Test
    fun deletingTheAccountWithItsPasswordRemovesTheReader() {
        val reader = app.reader("delete@example.org")
        app.start().use {
            app.logIn(reader)
            app.openAccountMenu()
            app.button("Delete account").performClick()
            app.type(0, "secret1")
            app.button("Delete").performClick()
            app.waitFor("Forgot password?")
            // The server no longer keeps the reader under its login.
            assertNull(app.server.accounts.readers[reader.login])
        }
    }

    @Test
    fun accountManagementOpensThePageTheServerNames() {
        val reader = app.reader("manage@example.org")
        app.start().use { scenario ->
            app.logIn(reader)
            app.openAccountMenu()
            app.button("Manage account").performClick()
            lateinit var url: String
            // The page opens outside the app, so the test polls the data URI of the next started
            // activity until one appears.
            rule.waitUntil(10_000) {
                var started: String? = null
                scenario.onActivity { started = shadowOf(it).peekNextStartedActivity()?.dataString }
                started?.also { url = it } != null
            }
            // The login is percent-encoded in the query, and the language sent is EN.
            assertEquals("${app.server.root}account?login=manage%40example.org&lang=EN", url)
        }
    }

    @Test
    fun changingThePasswordSetsTheNewOneOnTheServer() {
        val reader = app.reader("password@example.org")
        app.start().use {
            app.logIn(reader)
            app.openAccountMenu()
            app.button("Change password").performClick()
            app.waitFor("Confirm")
            app.type(0, "secret1")
            app.type(1, "secret2")
            app.type(2, "secret2")
            app.button("Confirm").performClick()
            app.waitFor("Your password has been changed.")
            // reader is the server's record, so its password is changed in place.
            assertTrue(reader.password == "secret2")
        }
    }

    @Test
    fun activeSessionsListTheReadersOtherDevicesAndRemovingOneFreesItsPlace() {
        val reader = app.reader("sessions@example.org")
        // A second device already bound to the same reader, which the active sessions list must
        // show.
        app.server.installations["other-1"] = Installation(
            app.server.nextId(), "other-1", RegisterInstallationRequestBody("app.test", "d1", "ANDROID", "Phone 1", "phone", "android"), 0,
        ).apply { this.reader = reader.login }
        app.start().use {
            app.logIn(reader)
            app.waitFor("Active sessions")
            app.waitFor("Phone 1, android")
            StartHarness.reveal(rule, "Phone 1, android")
            // The row's hidden button is the clickable node under the ancestor that holds the
            // row's text.
            rule.onNode(hasClickAction() and hasAnyAncestor(hasAnyChild(hasText("Phone 1, android")))).performClick()
            app.button("Yes").performClick()
            // The server unbinds the device first; the row leaves the list once the app reloads
            // it.
            rule.waitUntil(10_000) { app.server.installations.getValue("other-1").reader == null }
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Phone 1, android").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun readerTheServerNoLongerBindsGetsTheSessionTerminatedDialogOnTheAccountPageAndIsLoggedOut() {
        val reader = app.reader("ended@example.org")
        app.start().use { scenario ->
            app.logIn(reader)
            // another device removed this one from the reader's sessions; the next library sync tells the app
            app.server.installations.values.single { it.reader == reader.login }.reader = null
            app.tab(0)
            app.waitFor("Atemschutz kompakt")
            // Pulling down the first scrollable list starts the library sync that learns of the
            // ended session.
            rule.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeDown() }
            val library = LibraryDriver(rule)
            val accounts = library.bound<AccountRepository>("accountRepositoryProvider")
            // Waits until the stored profile is marked invalid, while the app still shows the
            // library.
            library.until { runBlocking { accounts.observeProfile().first()?.isValid == false } }
            // back to the account page, which checks the reader each time it starts
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            app.waitFor("Your session has ended.")
            app.button("OK").performClick()
            app.waitFor("Forgot password?")
            // Confirming the dialog logs the reader out and leaves no profile.
            library.until { runBlocking { accounts.observeProfile().first() == null } }
        }
    }

    /** The deprecated-provider notice and its re-login, opened on the app's graph: no screen of this build links to them. */
    @Test
    fun deprecatedProviderNoticeOpensTheAccountPageAndItsLoginLeavesBothScreens() {
        val reader = app.reader("notice@example.org")
        app.start().use { scenario ->
            app.logIn(reader)
            // The notice is reached on a graph set over the app's content, since no screen links
            // to it.
            val nav = StartHarness.graph(scenario, rule)
            scenario.onActivity { nav.navigate(MainTab.socialNetworkDeprecated) }
            app.waitFor("Login method no longer supported")
            app.button("Open account page").performClick()
            rule.waitUntil(10_000) {
                var started: String? = null
                scenario.onActivity { started = shadowOf(it).peekNextStartedActivity()?.dataString }
                // The account page opens outside the app, with the login percent-encoded and the
                // language EN.
                started == "${app.server.root}account?login=notice%40example.org&lang=EN"
            }
            app.button("Next").performClick()
            app.waitFor("Forgot password?")
            app.type(0, reader.login)
            app.type(1, reader.password!!)
            app.button("Log in").performClick()
            app.waitFor("Atemschutz kompakt")
            // The new login binds the reader to this installation again.
            assertEquals(listOf(reader.login), app.boundReaders())
        }
    }
}

/** The account widget's menu: the gear beside the reader's name. */
private fun AppDriver.openAccountMenu() = clickableBeside("@example.org").performClick()
