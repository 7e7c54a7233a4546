/*
 * Tests the activation codes tab against a server that answers every code request with
 * "pak.not.found". The codes a details test needs are saved into the app's installation repository
 * before the tab opens, and the tab lists them from there. Helpers share that repository:
 * `listing` seeds it and opens tab 1, `open` scrolls the list to a code and clicks it,
 * `dismissRefusal` clears the refusal dialog, and `stored` reads back which codes remain. Tests
 * must call `listing` after `app.start()`, since the repository belongs to the running app.
 */
package de.peltetro.lookup.ui.main.activation_codes

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import app.annotation.AccessPass
import app.annotations.domain.InstallationRepository
import app.api.ApplicationError
import de.peltetro.lookup.AppDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import de.peltetro.lookup.ui.main.library.AppDriver as LibraryDriver

/**
 * The activation tab of the running app; the stand-in server refuses every code, so the codes a
 * details test opens are put in the app's store first, as an earlier activation left them.
 */
@RunWith(RobolectricTestRunner::class)
class ActivationCodesTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)
    /**
     * Lazy, so the repository is looked up on first use, once a test has started the app.
     */
    private val codes by lazy { LibraryDriver(rule).bound<InstallationRepository>("installationRepositoryProvider") }

    /**
     * Reads the store's current codes once; polling it inside `waitUntil` re-reads each time.
     */
    private fun stored() = runBlocking { codes.observeAllInstallations().first().map { it.code } }

    /** Puts [paks] in the app's store and opens the tab, whose list of codes follows the form. */
    private fun listing(vararg paks: AccessPass) {
        // Saved before the tab opens, so the list shows them on its first display.
        runBlocking { paks.forEach { codes.saveInstallation(it) } }
        app.tab(1)
        app.waitFor("Activate")
    }

    /** Scrolls the tab's list to [code] (once it is listed) and opens it. */
    private fun open(code: String) {
        // A code typed into the form also matches `hasText`, so editable nodes are excluded to hit
        // only the list entry.
        val label = hasText(code) and hasSetTextAction().not()
        // `performScrollToNode` throws while the code is not listed yet; `runCatching` turns each
        // throw into another try until it succeeds or 20 s pass.
        rule.waitUntil(20_000) { runCatching { rule.onNode(hasScrollAction()).performScrollToNode(label) }.isSuccess }
        rule.onNode(label).performClick()
    }

    private fun dismissRefusal() {
        // Matches by substring because the refusal's message carries the error key inside longer
        // text.
        app.waitFor("pak.not.found", substring = true)
        app.button("OK").performClick()
    }

    @Test
    fun tooShortCodeCanNotBeSentAndARefusedCodeIsNotListed() {
        app.start().use {
            app.tab(1)
            app.waitFor("Activate")
            app.type(0, "AB")
            app.type(1, "pass1")
            // "AB" is too short to send, so the button stays disabled even with a password
            // present.
            app.button("Activate").assertIsNotEnabled()

            app.type(0, "CODE-1")
            app.button("Activate").assertIsEnabled().performClick()
            dismissRefusal()
            // The code field still holds "CODE-1", so only non-editable matches are counted; zero
            // means the refused code was never listed.
            assertEquals(0, rule.onAllNodes(hasText("CODE-1") and hasSetTextAction().not()).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun activeCodeShowsItsStatusAndDeactivatingAsksFirstAndKeepsItWhenTheServerRefuses() {
        app.start().use {
            // `isReader = false` makes the details offer "Delete" rather than deactivation.
            listing(AccessPass("CODE-9", "pass1", isActivated = true, isReader = false, isBlocked = false, isValid = true, error = null))
            open("CODE-9")
            // the code's installations are asked for on opening, and refused
            dismissRefusal()
            app.waitForLabel("Active")
            // a code of no reader reads as unavailable: its action is "Delete", which asks first
            app.button("Delete").performClick()
            app.button("Yes").performClick()
            dismissRefusal()
            // Deletion needs the server's consent, so after the refusal the code is still the only
            // one stored.
            assertEquals(listOf("CODE-9"), stored())
        }
    }

    @Test
    fun readerCodeToReactivateIsSentAgainAndACodeTheServerNoLongerKnowsIsDeletedOnTheDevice() {
        app.start().use {
            // CODE-7's "pak.relogin" error shows as "Deactivated"; CODE-8's "pak.not.found" error
            // shows as "Code not found".
            listing(
                AccessPass("CODE-7", "pass1", isActivated = true, isReader = true, isBlocked = false, isValid = false,
                    error = ApplicationError.ApiError("pak.relogin", null)),
                AccessPass("CODE-8", null, isActivated = false, isReader = false, isBlocked = false, isValid = false,
                    error = ApplicationError.ApiError("pak.not.found", null)),
            )
            open("CODE-7")
            dismissRefusal()
            app.waitForLabel("Deactivated")
            app.button("Activate").performClick()
            dismissRefusal()
            // Leaves CODE-7's details so the list is back on screen for opening CODE-8.
            app.topBarAction().performClick()

            open("CODE-8")
            app.waitForLabel("Code not found")
            app.button("Delete").performClick()
            // A code the server no longer knows is deleted on the device alone, with no refusal to
            // dismiss; CODE-7 stays.
            rule.waitUntil(10_000) { stored() == listOf("CODE-7") }
            // the details close on their own
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Code not found")).fetchSemanticsNodes().isEmpty() }
        }
    }
}
