package de.peltetro.lookup.ui.main.account

import account.login.screen.LoginScreen
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import annotation.request.RegisterInstallationRequestBody
import stubs.server.Installation
import de.peltetro.lookup.ui.main.account.login.LoginViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ServerApp()

    @After
    fun stop() = app.stop()

    private fun login() = rule.showInGraph("account/login", "account/account", "account/signup") {
        LoginScreen(navController = it, model = LoginViewModel(app.accounts, app.codes, app.socialNetworks))
    }

    @Test
    fun wrongPasswordShowsTheErrorAndTheRightOneOpensTheAccountPage() {
        app.reader()
        login()
        rule.type(0, "me@example.org")
        rule.type(1, "wrong-1")
        rule.button("Log in").performClick()
        rule.waitFor("reader.login.failed", substring = true)
        rule.button("OK").performClick()

        rule.type(1, "secret1")
        rule.button("Log in").performClick()
        rule.waitFor("route account/account")
        assertEquals("me@example.org", app.boundReader())
    }

    @Test
    fun forgotPasswordAsksTheServerToMailTheReader() {
        val reader = app.reader()
        login()
        rule.type(0, reader.login)
        rule.button("Forgot password?").performClick()
        rule.button("Send").performClick()
        rule.waitFor("A password reset e-mail has been sent.")
        assertEquals(1, reader.passwordResets.size)
    }

    @Test
    fun deviceLimitOffersTheReadersDevicesAndRemovingOneLetsTheLoginThrough() {
        val reader = app.reader()
        (1..3L).forEach { id ->
            app.server.installations["other-$id"] = Installation(
                app.server.nextId(), "other-$id", RegisterInstallationRequestBody("app.test", "d$id", "ANDROID", "Phone $id", "phone", "android"), 0,
            ).apply { this.reader = reader.login }
        }
        login()
        rule.type(0, reader.login)
        rule.type(1, "secret1")
        rule.button("Log in").performClick()
        rule.waitFor("Phone 2, android")
        rule.onNodeWithText("Phone 2, android").performTouchInput { swipeLeft() }
        rule.onNode(hasClickAction() and hasAnyAncestor(hasAnyChild(hasText("Phone 2, android")))).performClick()
        rule.button("Yes").performClick()
        rule.waitUntil(5000) { app.server.installations.getValue("other-2").reader == null }
        rule.onNodeWithText("Phone 2, android").assertDoesNotExist()

        rule.button("Log in").performClick()
        rule.waitFor("route account/account")
    }
}
