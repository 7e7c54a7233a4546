package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
        val reader = app.reader("first@example.org")
        app.start().use {
            app.accountTab()
            app.waitFor("Forgot password?")
            app.type(0, reader.login)
            app.type(1, "wrong-1")
            app.button("Log in").performClick()
            app.waitFor("reader.login.failed", substring = true)
            app.button("OK").performClick()

            app.type(1, "secret1")
            app.button("Log in").performClick()
            app.waitForLabel(reader.login)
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
            app.topBarAction().performClick()
            app.button("Yes").performClick()
            app.waitFor("Forgot password?")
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
            rule.waitUntil(10_000) {
                var started: String? = null
                scenario.onActivity { started = shadowOf(it).peekNextStartedActivity()?.dataString }
                started?.also { url = it } != null
            }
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
            assertTrue(reader.password == "secret2")
        }
    }
}

/** The account widget's menu: the gear beside the reader's name. */
private fun AppDriver.openAccountMenu() = clickableBeside("@example.org").performClick()
