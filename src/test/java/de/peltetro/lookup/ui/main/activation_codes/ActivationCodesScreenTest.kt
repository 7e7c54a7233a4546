package de.peltetro.lookup.ui.main.activation_codes

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import app.annotation.AccessPass
import app.api.ApplicationError
import de.peltetro.lookup.ui.main.account.ServerApp
import de.peltetro.lookup.ui.main.account.button
import de.peltetro.lookup.ui.main.account.showInGraph
import de.peltetro.lookup.ui.main.account.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Code details of a stored code (the stand-in server refuses every code, so none gets stored through the
 * running app): each try ends in the app's own handling of the refusal.
 */
@RunWith(RobolectricTestRunner::class)
class ActivationCodesScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ServerApp()

    @After
    fun stop() = app.stop()

    private fun storedCodes() = runBlocking { app.codes.observeAllInstallations().first().map { it.code } }

    private fun details(pak: AccessPass) {
        runBlocking { app.codes.saveInstallation(pak) }
        rule.showInGraph("activationCode/{code}") {
            ActivationCodeDetailsScreen(
                navController = it,
                model = ActivationCodeDetailsViewModel(app.codes, app.preferences, SavedStateHandle(mapOf("code" to pak.code))),
            )
        }
    }

    @Test
    fun deactivatingAnActiveCodeAsksFirstAndKeepsItWhenTheServerRefuses() {
        details(AccessPass("CODE-9", "pass1", isActivated = true, isReader = false, isBlocked = false, isValid = true, error = null))
        rule.waitFor("pak.not.found", substring = true)
        rule.button("OK").performClick()
        rule.onNodeWithText("Active").assertExists()

        // A code of no reader reads as unavailable: its action is "Delete", which asks first.
        rule.button("Delete").performClick()
        rule.button("Yes").performClick()
        rule.waitFor("pak.not.found", substring = true)
        assertEquals(listOf("CODE-9"), storedCodes())
    }

    @Test
    fun codeTheServerNoLongerKnowsIsDeletedOnTheDevice() {
        details(AccessPass("CODE-8", null, isActivated = false, isReader = false, isBlocked = false, isValid = false,
            error = ApplicationError.ApiError("pak.not.found", null)))
        rule.onNodeWithText("Code not found").assertExists()
        rule.button("Delete").performClick()
        rule.waitUntil(5000) { storedCodes().isEmpty() }
    }
}
