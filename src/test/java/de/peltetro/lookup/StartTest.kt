/*
 * Launches the app, with a deep link from the lookup.link system property when one is given, and
 * waits up to 30 seconds for a sample document title from the ContentServer. It then prints the
 * screen's texts and writes a screenshot. Native graphics mode lets the decor view draw into a
 * real bitmap, and the qualifiers fix screen size and density so the image comes out the same each
 * run.
 */
package de.peltetro.lookup

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, as README's start command runs it (`-Dlookup.link=<deep link>` optional): prints the
 * screen's texts and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startShowsTheLibraryTabWithTheBottomBar() {
        StartHarness.launch(System.getProperty("lookup.link")).use { scenario ->
            // the library tab fills from the stand-in server's sample documents
            rule.waitUntil(30_000) {
                rule.onAllNodes(hasText("Atemschutz kompakt")).fetchSemanticsNodes().isNotEmpty()
            }
            println(StartHarness.screenTexts(rule))
            StartHarness.screenshot(scenario, File("target/start.png"))
            // The bottom bar's tabs are the nodes whose role is Tab; five are expected, and the
            // first, the library, is selected.
            val tabs = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
                .fetchSemanticsNodes()
            assertEquals(5, tabs.size)
            assertEquals(true, tabs.first().config[SemanticsProperties.Selected])
        }
    }
}
