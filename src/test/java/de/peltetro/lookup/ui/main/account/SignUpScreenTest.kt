package de.peltetro.lookup.ui.main.account

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import app.annotations.data.LegalDocumentsRepositoryImpl
import de.peltetro.lookup.ui.main.account.signup.SignUpScreen
import de.peltetro.lookup.ui.main.account.signup.SignUpViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ServerApp()

    @After
    fun stop() = app.stop()

    @Test
    fun signingUpByEmailCreatesTheReaderOnceBothPasswordsMatch() {
        val legal = LegalDocumentsRepositoryImpl(app.context, app.apis.configApi(app.graph), app.preferences)
        val model = SignUpViewModel(app.accounts, legal, app.socialNetworks)
        rule.showInGraph("account/signup", "account/login", "account/account") {
            SignUpScreen(navController = it, model = model)
        }
        rule.waitFor("By signing up you accept the", substring = true)
        rule.type(0, "new@example.org")
        rule.type(1, "secret12")
        rule.type(2, "secret13")
        rule.button("Sign up").performClick()
        rule.waitFor("The passwords don't match.", substring = true)
        rule.button("OK").performClick()

        rule.type(2, "secret12")
        rule.button("Sign up").performClick()
        rule.waitFor("Your account has been created. You can log in now.")
        assertEquals("secret12", app.server.accounts.readers["new@example.org"]?.password)
        rule.button("OK").performClick()
        rule.waitFor("route account/login")
    }
}
