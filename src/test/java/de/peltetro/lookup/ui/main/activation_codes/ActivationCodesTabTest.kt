package de.peltetro.lookup.ui.main.activation_codes

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import de.peltetro.lookup.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The activation tab of the running app; the stand-in server refuses every code. */
@RunWith(RobolectricTestRunner::class)
class ActivationCodesTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @Test
    fun tooShortCodeCanNotBeSentAndARefusedCodeIsNotListed() {
        app.start().use {
            app.tab(1)
            app.waitFor("Activate")
            app.type(0, "AB")
            app.type(1, "pass1")
            app.button("Activate").assertIsNotEnabled()

            app.type(0, "CODE-1")
            app.button("Activate").assertIsEnabled().performClick()
            app.waitFor("pak.not.found", substring = true)
            app.button("OK").performClick()
            assertEquals(0, rule.onAllNodes(hasText("CODE-1") and hasSetTextAction().not()).fetchSemanticsNodes().size)
        }
    }
}
