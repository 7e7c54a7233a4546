package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.text.TextLayoutResult
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.performScrollTo
import annotation.request.RegisterInstallationRequestBody
import de.peltetro.lookup.AppDriver
import de.peltetro.lookup.StartHarness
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
    private val app = AppDriver(rule)

    @Test
    fun forgotPasswordAsksTheServerToMailTheReader() {
        val reader = app.reader("forgot@example.org")
        app.start().use {
            app.accountTab()
            app.waitFor("Forgot password?")
            app.type(0, reader.login)
            app.button("Forgot password?").performClick()
            app.button("Send").performClick()
            app.waitFor("A password reset e-mail has been sent.")
            assertEquals(1, reader.passwordResets.size)
        }
    }

    @Test
    fun deviceLimitOffersTheReadersDevicesAndRemovingOneLetsTheLoginThrough() {
        val reader = app.reader("limit@example.org")
        (1..3L).forEach { id ->
            app.server.installations["other-$id"] = Installation(
                app.server.nextId(), "other-$id", RegisterInstallationRequestBody("app.test", "d$id", "ANDROID", "Phone $id", "phone", "android"), 0,
            ).apply { this.reader = reader.login }
        }
        app.start().use {
            app.accountTab()
            app.waitFor("Forgot password?")
            app.type(0, reader.login)
            app.type(1, "secret1")
            app.button("Log in").performClick()
            app.waitFor("Phone 2, android")
            StartHarness.reveal(rule, "Phone 2, android")
            rule.onNode(hasClickAction() and hasAnyAncestor(hasAnyChild(hasText("Phone 2, android")))).performClick()
            app.button("Yes").performClick()
            rule.waitUntil(10_000) { app.server.installations.getValue("other-2").reader == null }
            rule.onNodeWithText("Phone 2, android").assertDoesNotExist()

            app.button("Log in").performClick()
            app.waitForLabel(reader.login)
            // this device took the freed place: other-1, other-3 and this one
            assertEquals(3, app.server.installations.values.count { it.reader == reader.login })
        }
    }

    /** Native graphics: the link is found by the tap's character offset, which Robolectric's legacy text layout doesn't measure. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signUpLinkOpensSignUpWhereMatchingPasswordsCreateTheReader() {
        app.start().use {
            app.accountTab()
            app.waitFor("Forgot password?")
            val hint = rule.onNodeWithText("Don't have an account yet?", substring = true).performScrollTo()
            val layout = mutableListOf<TextLayoutResult>().also { hint.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
            // only the line's last words are the link
            hint.performTouchInput { click(layout.getBoundingBox(layout.layoutInput.text.lastIndexOf("Sign up") + 3).center) }
            app.waitFor("By signing up you accept the", substring = true)
            app.type(0, "new@example.org")
            app.type(1, "secret12")
            app.type(2, "secret13")
            app.button("Sign up").performClick()
            app.waitFor("The passwords don't match.", substring = true)
            app.button("OK").performClick()

            app.type(2, "secret12")
            app.button("Sign up").performClick()
            app.waitFor("Your account has been created. You can log in now.")
            assertEquals("secret12", app.server.accounts.readers["new@example.org"]?.password)
            app.button("OK").performClick()
            app.waitFor("Forgot password?")
        }
    }
}
