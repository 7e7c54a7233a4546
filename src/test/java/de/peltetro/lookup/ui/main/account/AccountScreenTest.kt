package de.peltetro.lookup.ui.main.account

import account.ui.AccountRootScreen
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.peltetro.lookup.ui.main.account.account.AccountRootViewModel
import de.peltetro.lookup.ui.main.account.account.AccountScreen
import de.peltetro.lookup.ui.main.account.account.AccountViewModel
import de.peltetro.lookup.ui.main.account.password.ChangePasswordScreen
import de.peltetro.lookup.ui.main.account.password.ChangePasswordViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account page of a logged-in reader, and the account tab's redirect. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ServerApp()
    private val reader = app.reader(loggedIn = true)

    @After
    fun stop() = app.stop()

    private fun accountPage() = rule.showInGraph("account/account", "account/login", "account/account/changePassword") {
        AccountScreen(navController = it, model = AccountViewModel(app.accounts, app.sessions, app.socialNetworks))
    }

    private fun openMenu() = rule.onAllNodes(hasClickAction())[1].performClick()

    @Test
    fun changingThePasswordSetsTheNewOneOnTheServer() {
        rule.showInGraph("account/account/changePassword") {
            ChangePasswordScreen(navController = it, model = ChangePasswordViewModel(app.accounts))
        }
        rule.type(0, "secret1")
        rule.type(1, "secret2")
        rule.type(2, "secret2")
        rule.button("Confirm").performClick()
        rule.waitFor("Your password has been changed.")
        assertEquals("secret2", reader.password)
    }
}
