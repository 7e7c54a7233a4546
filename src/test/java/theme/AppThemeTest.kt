/*
 * Composes AppTheme with a theme held in mutable state and records what isDarkTheme reports inside
 * it. DARK must report true, and switching the state to LIGHT must recompose the content to report
 * false.
 */
package theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import app.settings.Theme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppThemeTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun chosenThemeForcesDarkOrLightColours() {
        val theme = mutableStateOf(Theme.DARK)
        var dark: Boolean? = null
        rule.setContent { AppTheme(theme.value) { dark = isDarkTheme() } }
        // Waits until composition has run, so dark holds the value from the current theme.
        rule.waitForIdle()
        assertEquals(true, dark)

        theme.value = Theme.LIGHT
        // Recomposition after the state change must rewrite dark.
        rule.waitForIdle()
        assertEquals(false, dark)
    }
}
