/*
 * Exercises sign-up reached through the login screen's inline link, running under native graphics
 * so text layout yields real glyph positions. The link is tapped by locating a character in the
 * hint's text layout, then the form is filled by field index. A mismatched pair of passwords is
 * tried first and its error dialog dismissed. Only the repeat field is then corrected, and the
 * test checks that the server stored the reader's password and that the app returned to the login
 * form.
 */
package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import de.peltetro.lookup.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Sign-up from the login screen's link. Native graphics: the link is found by the tap's character
 * offset, which Robolectric's legacy text layout doesn't measure (a class of its own, as a second
 * graphics mode in one JVM would start a second stand-in server on the same port).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignUpJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @Test
    fun signUpLinkOpensSignUpWhereMatchingPasswordsCreateTheReader() {
        app.start().use {
            app.loginScreen()
            val hint = rule.onNodeWithText("Don't have an account yet?", substring = true).performScrollTo()
            // The GetTextLayoutResult semantics action fills the list with the hint's layout;
            // `single()` fails if there is not exactly one.
            val layout = mutableListOf<TextLayoutResult>().also { hint.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
            // only the line's last words are the link
            hint.performTouchInput { click(layout.getBoundingBox(layout.layoutInput.text.lastIndexOf("Sign up") + 3).center) }
            app.waitFor("By signing up you accept the", substring = true)
            // Fields 0, 1 and 2 are the e-mail, the password and its repetition, in screen order.
            app.type(0, "new@example.org")
            app.type(1, "secret12")
            app.type(2, "secret13")
            app.button("Sign up").performClick()
            app.waitFor("The passwords don't match.", substring = true)
            app.button("OK").performClick()

            // Only the repetition is retyped; the e-mail and the first password keep what was
            // typed before.
            app.type(2, "secret12")
            app.button("Sign up").performClick()
            app.waitFor("Your account has been created. You can log in now.")
            // Checks the server's record, not just the dialog, so a success message without a
            // created reader still fails.
            assertEquals("secret12", app.server.accounts.readers["new@example.org"]?.password)
            app.button("OK").performClick()
            app.waitFor("Forgot password?")
        }
    }
}
