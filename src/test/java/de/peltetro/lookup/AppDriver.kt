/*
 * Wraps a ComposeTestRule with finders and waits that act on the launched app the way a user
 * would, through visible texts, roles and positions. Waits turn timeouts into AssertionErrors that
 * list every text on screen, collected by texts, and the positional finders list the clickables
 * when they fail. The login helpers build on each other: loginScreen opens the account tab's form,
 * and logIn types into its first two fields and waits for the login to show as a label. Accounts
 * are written to the server that StartHarness holds, so readers must be added before the app needs
 * them.
 */
package de.peltetro.lookup

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import stubs.server.ContentServer
import stubs.server.Reader

/** A user's hands on the running MainActivity (StartHarness): tabs, fields, buttons, texts. */
class AppDriver(val rule: ComposeTestRule) {
    /**
     * The !! makes any use throw while StartHarness holds no server.
     */
    val server: ContentServer get() = StartHarness.server!!

    /**
     * Returns only once the library's start text shows, so callers can act on a ready screen.
     */
    fun start(link: String? = null): ActivityScenario<MainActivity> = launch(link).also { waitFor("Atemschutz kompakt") }

    /** StartHarness.launch against this JVM's own server, whose state the test reads. */
    fun launch(link: String? = null): ActivityScenario<MainActivity> = server.let { StartHarness.launch(link) }

    /**
     * Any failure of the wait, a timeout included, is rethrown together with the screen's texts.
     */
    fun waitFor(text: String, substring: Boolean = false, millis: Long = 20_000) = try {
        rule.waitUntil(millis) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown; the screen shows:\n" + texts(), e)
    }

    /** Waits for a label (not a text field's content) showing [text]. */
    fun waitForLabel(text: String) = try {
        // Excluding editable nodes matters after typing, because the login field already shows the
        // text being waited for.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text) and hasSetTextAction().not()).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("label \"$text\" not shown; the screen shows:\n" + texts(), e)
    }

    /** The bottom bar's tab at [index] (library, codes, news, menu, account). */
    fun tab(index: Int) = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[index].performClick()

    fun accountTab() = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).let {
        // Clicks the last Tab node, found by counting the current nodes.
        it[it.fetchSemanticsNodes().size - 1].performClick()
    }

    /**
     * index counts editable fields in tree order, and replacement overwrites whatever the field
     * held.
     */
    fun type(index: Int, text: String) = rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)

    /** The clickable node with [text] (buttons, links), not a title with the same words. */
    fun button(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasClickAction())

    /** The clickable node nearest the top-right corner (a top bar's action). */
    fun topBarAction() = rule.onAllNodes(hasClickAction()).let { nodes ->
        val best = nodes.fetchSemanticsNodes().withIndex().minBy { (_, n) -> n.boundsInRoot.top * 4 - n.boundsInRoot.right }
        // best scores each clickable as top × 4 − right, and the lowest score wins: top 0 with
        // right 300 scores −300 and beats top 100 with right 400, which scores 0. With no
        // clickables, minBy throws.
        nodes[best.index]
    }

    /** The clickable node in the row of the text containing [text] (an icon button beside a label). */
    fun clickableBeside(text: String): SemanticsNodeInteraction {
        val label = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().first().boundsInRoot
        val nodes = rule.onAllNodes(hasClickAction())
        // Takes the first clickable whose vertical span covers the label's centre line and whose
        // left edge is at or right of the label's right edge.
        val index = nodes.fetchSemanticsNodes().indexOfFirst { n ->
            n.boundsInRoot.let { it.top <= label.center.y && it.bottom >= label.center.y && it.left >= label.right }
        }
        // When nothing qualifies, fails with a list of every clickable.
        check(index >= 0) { "nothing clickable beside \"$text\" at $label:\n" + clickables() }
        return nodes[index]
    }

    /** The texts of every window (the screen and its dialogs), one a line. */
    fun texts(): String = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().joinToString("\n--\n") { root ->
        fun walk(node: SemanticsNode): List<String> =
            listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(), node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                node.children.flatMap(::walk)
        // Each root is a window. useUnmergedTree keeps child texts apart, a pre-order walk
        // collects each node's comma-joined text and its editable text, and -- separates the
        // windows.
        walk(root).joinToString("\n")
    }

    /** The clickable nodes with their bounds and texts, for a failure's message. */
    fun clickables() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().joinToString("\n") { n ->
        "${n.boundsInRoot} ${n.config.getOrNull(SemanticsProperties.Text)} ${n.config.getOrNull(SemanticsProperties.ContentDescription)}"
    }

    /** A reader account on the stand-in server. */
    fun reader(login: String, password: String = "secret1") =
        Reader(login, password, "EN").also { server.accounts.readers[login] = it }

    /** Logs [reader] in through the account tab's login screen; ends on the account page. */
    /**
     * Opens the account tab on its login screen. The tab's redirect (AccountRootScreen) resumes, under
     * the compose test's unconfined effect dispatcher, on the thread that read the login state, and a
     * navigation off the main thread fails (a device resumes it on the main thread): then the tab is
     * tapped once more, and the state is read at once.
     */
    fun loginScreen() {
        accountTab()
        // There is only one retry: if the second waitFor fails, its error propagates.
        if (runCatching { waitFor("Forgot password?") }.isFailure) accountTab().also { waitFor("Forgot password?") }
    }

    fun logIn(reader: Reader) {
        loginScreen()
        type(0, reader.login)
        // The !! expects the reader to have a password.
        type(1, reader.password!!)
        button("Log in").performClick()
        waitForLabel(reader.login)
    }

    /** The reader bound to this device's installation on the server (the app registers one installation). */
    fun boundReaders() = server.installations.values.mapNotNull { it.reader }
}
