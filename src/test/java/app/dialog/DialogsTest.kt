/*
 * Renders the app's dialogs under a Compose test rule. showConfirmationDialog returns the
 * MutableState that controls whether the dialog is shown. The test sets that state to true, then
 * checks that Cancel hides the dialog without running the callback, and that Yes hides it and runs
 * the callback once. AppErrorDialog shows a fixed Error title, and OK calls onConfirm before
 * onDismiss.
 */
package app.dialog

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import theme.AppTheme
import app.settings.Theme

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun confirmationDialogShowsOnDemandAndConfirmOrCancelHidesIt() {
        var confirmed = 0
        // Assigned inside setContent, so the state can be used only after the first composition;
        // setting it recomposes the dialog.
        lateinit var show: androidx.compose.runtime.MutableState<Boolean>
        rule.setContent {
            AppTheme(Theme.LIGHT) { show = showConfirmationDialog("Delete it?") { confirmed++ } }
        }
        // The dialog starts hidden until the returned state is set to true.
        rule.onNodeWithText("Delete it?").assertDoesNotExist()

        show.value = true
        rule.onNodeWithText("Delete it?").assertIsDisplayed()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Delete it?").assertDoesNotExist()
        assertEquals(0, confirmed)

        show.value = true
        rule.onNodeWithText("Yes").performClick()
        rule.onNodeWithText("Delete it?").assertDoesNotExist()
        assertEquals(1, confirmed)
    }

    @Test
    fun errorDialogHasErrorTitleAndConfirmRunsActionThenDismiss() {
        val calls = mutableListOf<String>()
        rule.setContent {
            AppErrorDialog(message = "Failed", onConfirm = { calls += "confirm" }, onDismiss = { calls += "dismiss" })
        }
        rule.onNodeWithText("Error").assertIsDisplayed()
        rule.onNodeWithText("Failed").assertIsDisplayed()
        rule.onNodeWithText("OK").performClick()
        // The order matters: the action runs first and the dialog is dismissed after it.
        assertEquals(listOf("confirm", "dismiss"), calls)
    }
}
