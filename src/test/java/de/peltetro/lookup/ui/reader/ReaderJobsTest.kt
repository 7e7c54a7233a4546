package de.peltetro.lookup.ui.reader

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import javax.inject.Provider
import androidx.core.content.FileProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The reader's jobs in the running app: sample version 11 (3 pages) of document 1, downloaded, opened from the library. */
abstract class ReaderJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    protected lateinit var scenario: ActivityScenario<MainActivity>
    protected val title = "Handbuch der Brandbekämpfung"

    @Suppress("UNCHECKED_CAST")
    protected fun <T> bound(field: String): T {
        val component = (RuntimeEnvironment.getApplication() as LookUpApplication).generatedComponent()
        return (component.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(component) as Provider<T>).get()
    }

    protected fun until(condition: () -> Boolean) = try {
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    } catch (e: Throwable) {
        val texts = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text) }
        throw AssertionError("screen: $texts", e)
    }

    protected fun waitFor(text: String) = until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    protected fun click(text: String) = rule.onAllNodes(hasText(text)).onFirst().performClick()
    protected fun clickIcon(description: String) = rule.onAllNodes(hasContentDescription(description)).onFirst().performClick()
    protected val documents get() = bound<DocumentsRepository>("documentsRepositoryProvider")

    /** Starts the app, downloads the version as the library's download does (a bought one where [own]) and opens it from the library. */
    protected fun openReader(own: Boolean = false) {
        scenario = StartHarness.launch()
        waitFor(title)
        runBlocking {
            val db = bound<AppDatabase>("appDatabaseProvider")
            bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(CoroutineScope(Dispatchers.IO), 1, 11)
            if (own) db.openHelper.writableDatabase.execSQL("UPDATE versions SET own = 1 WHERE id = 11")
        }
        until { runBlocking { documents.loadDocumentInfo(11) }?.pages?.size == 3 }
        click(title)
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
        // FileProvider keeps the roots of the first test's data directory; each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}

/** Each test class runs in its own JVM: one app start per job. */
@RunWith(RobolectricTestRunner::class)
class ReaderPageJobsTest : ReaderJobsTest() {
    @Test
    fun opensAtTheLastPageTurnsToAPageByNumberAndReopensThere() {
        openReader(own = true)
        waitFor("1 / 3")
        click("1 / 3")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("3")
        click("OK")
        waitFor("3 / 3")
        until { runBlocking { documents.loadDocumentInfo(11) }?.lastPage == 2 }

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(title)
        click(title)
        waitFor("3 / 3")
    }
}

@RunWith(RobolectricTestRunner::class)
class ReaderBookmarkJobTest : ReaderJobsTest() {
    @Test
    fun bookmarkOfTheCurrentPageIsCreatedTitledAndDeleted() {
        openReader()
        waitFor("1 / 3")
        val store = bound<DocumentStore>("documentStoreProvider")
        fun bookmarks() = runBlocking { store.observeDocumentMetas(11, 0).first() }

        clickIcon("Bookmark")
        until { bookmarks().size == 1 }
        // A reader who isn't logged in is told once that annotations stay on this device
        waitFor("Close")
        click("Close")
        // An empty bookmark opens its text dialog
        clickIcon("Bookmark")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("Merken")
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
        until { (bookmarks().single().attachments.firstOrNull() as? app.annotation.Annotation2.TextAnnotation)?.text == "Merken" }
        // A titled one opens its menu, once the text dialog is gone
        until { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        clickIcon("Bookmark")
        waitFor("Delete bookmark")
        click("Delete bookmark")
        until { bookmarks().isEmpty() }
        assertEquals(0, bookmarks().size)
    }
}
