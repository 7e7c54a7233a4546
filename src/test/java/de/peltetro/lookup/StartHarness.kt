/*
 * Shared helpers for Robolectric tests that run the whole app. launch makes sure the ContentServer
 * is up before MainActivity starts, so the first request finds it. graph, reveal, screenTexts and
 * screenshot then work on the running activity through its ActivityScenario and a ComposeTestRule.
 * forgetFileRoots clears a static cache that outlives a single test.
 */
package de.peltetro.lookup

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import app.settings.Theme
import org.robolectric.RuntimeEnvironment
import stubs.server.ContentServer
import theme.AppTheme
import java.io.File
import java.net.BindException

/**
 * Starts the program as Android starts it, under Robolectric: the manifest's LookUpApplication with
 * its component, then MainActivity with the launcher intent (or a VIEW intent for a deep link),
 * against the stand-in content server on the port of the app's api_base_url.
 */
object StartHarness {
    /**
     * The stand-in server on the port of api_base_url, this JVM's own: while another test JVM holds
     * the port it waits (so a test never lands on a server that ends with another JVM); after ten
     * minutes it uses the one that runs there (README's command).
     */
    val server: ContentServer? by lazy {
        // Ten minutes from the first access; the lazy block runs once per JVM, so later launches
        // reuse its result, null included.
        val until = System.currentTimeMillis() + 600_000
        var started: ContentServer? = null
        // A BindException means the port is taken and the loop tries again; any other failure of
        // start is not caught here.
        while (started == null && System.currentTimeMillis() < until) started = try {
            ContentServer().start()
        } catch (e: BindException) {
            // Polls twice a second until the port is free or the deadline passes.
            Thread.sleep(500)
            null
        }
        started
    }

    fun launch(link: String? = null): ActivityScenario<MainActivity> {
        // Read only so the lazy server is started on first use.
        server
        val context = RuntimeEnvironment.getApplication()
        // A device has an Android id; Robolectric's settings start without one.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5e1d0c0ffee0babe")
        val intent = if (link == null) {
            // Uses the manifest's launcher intent when the package manager resolves one, else
            // builds the same MAIN and LAUNCHER intent by hand.
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(context, MainActivity::class.java)
        } else {
            // A deep link arrives as an ACTION_VIEW intent with the link as its data, aimed at
            // MainActivity directly rather than through intent filters.
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, MainActivity::class.java)
        }
        return ActivityScenario.launch(intent)
    }

    /** Forgets the FileProvider's roots, which it keeps from the first test's data directory (each test has its own). */
    fun forgetFileRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Shows the app's graph on the library tab in the activity and hands back its controller, for routes no screen links to. */
    fun graph(scenario: ActivityScenario<MainActivity>, rule: ComposeTestRule): NavHostController {
        lateinit var nav: NavHostController
        scenario.onActivity {
            // Replaces whatever the activity showed with a fresh NavHost; the activity's own
            // navigation state is not reused.
            it.setContent {
                AppTheme(Theme.LIGHT) {
                    nav = rememberNavController()
                    NavHost(nav, MainTab.LibraryTab.route, builder = NavHostContentLambda(Modifier, nav, 0))
                }
            }
        }
        // nav is assigned during composition, so this wait must come before it is returned.
        rule.waitForIdle()
        return nav
    }

    /**
     * Swipes the row showing [text] to the left until its hidden buttons stand revealed: a list
     * that reloads meanwhile closes the row again, and a tap on a half-covered button hits the row.
     */
    fun reveal(rule: ComposeTestRule, text: String) {
        // the list clips the row: its left edge stays, its right edge moves by the buttons' width
        val right = rule.onNodeWithText(text).getBoundsInRoot().right
        // Each poll swipes again; the row counts as open once its right edge lies more than 20 dp
        // left of where it began, and the wait fails after 20 seconds.
        rule.waitUntil(20_000) {
            rule.onNodeWithText(text).performTouchInput { swipeLeft() }
            rule.waitForIdle()
            rule.onNodeWithText(text).getBoundsInRoot().right < right - 20.dp
        }
    }

    /** The texts and content descriptions on the screen, one a line, in layout order. */
    fun screenTexts(rule: ComposeTestRule): String {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            // Reads the unmerged tree depth-first, so text nested in a button keeps its own line;
            // descriptions are bracketed to tell them apart from visible text.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { lines += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { lines += "[$it]" }
            node.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return lines.joinToString("\n")
    }

    /** Draws the activity's window into a PNG file (needs Robolectric's native graphics). */
    fun screenshot(scenario: ActivityScenario<MainActivity>, file: File) {
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, so the activity must already be
            // laid out.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            // PNG is lossless, so the quality argument does not change the file.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
