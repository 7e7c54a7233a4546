/*
 * Drives the running app the way a user would, on top of a ComposeTestRule. `start` must run
 * first: it sets `scenario`, which `back` and `close` use. Every wait goes through `until`, which
 * idles the main looper on each poll so coroutine results reach the screen, and on timeout it
 * fails with a dump of every window's texts. Icon buttons are addressed by index among clickable
 * nodes without text. Downloads are run by starting the DownloadService the screen asked for, and
 * app state is read through the application's repository and, by reflection, its component's
 * providers.
 */
package de.peltetro.lookup.ui.main.library

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.service.DownloadService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Drives the running app (StartHarness) as a user does: waits for texts, clicks, goes back. */
class AppDriver(private val rule: ComposeTestRule) {
    /**
     * Set only by `start`; `close` checks it so it can run after a start that failed.
     */
    lateinit var scenario: ActivityScenario<MainActivity>
    val app get() = RuntimeEnvironment.getApplication()

    /** Starts MainActivity and waits until the library lists the server's documents. */
    fun start(link: String? = null) {
        scenario = StartHarness.launch(link)
        // Returns only once the library shows a document title from the server, so callers begin
        // on a loaded library.
        waitFor("Atemschutz kompakt")
    }

    fun close() {
        if (::scenario.isInitialized) scenario.close()
        // Runs whether or not an activity was ever launched.
        StartHarness.forgetFileRoots()
    }

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * With `substring`, any text containing `text` counts; otherwise the whole text must match.
     */
    fun waitFor(text: String, substring: Boolean = false) = until { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    fun waitGone(text: String) = until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    fun waitForDescription(text: String) = until { rule.onAllNodes(hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for what coroutines write; they resume on the main looper, which this runs. */
    fun until(timeout: Long = 30_000, condition: () -> Boolean) = try {
        // Idling the main looper on every poll lets posted coroutine work run; without it the
        // condition could never change and the wait would time out.
        rule.waitUntil(timeout) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    } catch (e: Throwable) {
        // Any failure, including the timeout, is rethrown with the current screen texts attached
        // so a failing wait shows what was visible.
        throw AssertionError("screen:\n" + texts(), e)
    }

    /** The texts on every window of the screen (dialogs are windows of their own). */
    private fun texts() = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().joinToString("\n--\n") { root ->
        buildList {
            fun walk(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
                // Content descriptions are bracketed to tell them apart from visible text in the
                // dump.
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { add("[$it]") }
                node.children.forEach(::walk)
            }
            walk(root)
        }.joinToString("\n")
    }

    fun clickText(text: String) = rule.onAllNodes(hasText(text)).onFirst().performClick()

    /** The i-th icon button on screen (icons carry no text; the bottom bar's tabs don't count), the top bar's first. */
    fun icon(i: Int) = rule.onAllNodes(hasClickAction() and noText)[i]
    fun icons() = rule.onAllNodes(hasClickAction() and noText).fetchSemanticsNodes().size
    /**
     * Excludes anything with text, editable text or a description, and the bottom bar's tabs by
     * role, leaving unlabelled icon buttons.
     */
    private val noText = SemanticsMatcher("has no text") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.EditableText !in it.config &&
            SemanticsProperties.ContentDescription !in it.config && it.config.getOrNull(SemanticsProperties.Role) != Role.Tab
    }

    fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Runs the download a screen asked DownloadService for, as Android starts the service. */
    fun runStartedDownload() {
        // the screen asks for the service from a coroutine: wait until it has
        until { shadowOf(app).peekNextStartedService() != null }
        // `peekNextStartedService` waits without consuming; `nextStartedService` then removes the
        // intent, so each started download runs once.
        val intent = checkNotNull(shadowOf(app).nextStartedService) { "no service started" }
        // Creates the service and delivers the intent with flags 0 and start id 1, as the system
        // would.
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
    }

    /** Opens the details of the document titled [title] and downloads its version from there. */
    fun downloadFromDetails(title: String) {
        clickText(title)
        waitFor("Download")
        clickText("Download")
        runStartedDownload()
    }

    /** The document's version [id], else its newest (the one its details download), as the library holds it. */
    fun version(documentId: Long, id: Long? = null) = runBlocking {
        // With `id` null every version passes the filter and `maxBy` picks the highest id:
        // versions 20 and 21 give 21. It throws if no version matches, and `!!` fails if the page
        // isn't loaded.
        LookUpApplication.instance.appRepository.observePage(documentId).first()!!.versions.filter { id == null || it.id == id }.maxBy { it.id }
    }

    /** One binding of the running app's component, by its provider field. */
    @Suppress("UNCHECKED_CAST")
    fun <T> bound(field: String): T {
        // The component's provider fields are read by name via reflection, so `field` must match
        // the generated field exactly or `getDeclaredField` throws.
        val component = (app as LookUpApplication).generatedComponent()
        val provider = component.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(component)
        return (provider as Provider<T>).get()
    }

}
