package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import de.peltetro.lookup.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-up by e-mail from the running app's login screen. */
@RunWith(RobolectricTestRunner::class)
class SignUpScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @Test
    fun signingUpByEmailCreatesTheReaderOnceBothPasswordsMatch() {
        app.start().use {
            app.accountTab()
            app.waitFor("Forgot password?")
            // the link is the end of the line's text
            rule.onNode(hasText("Sign up", substring = true)).performTouchInput { click(centerRight - Offset(4f, 0f)) }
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
