/*
 * Checks that links to the content server reach MainActivity, both through the manifest and at
 * runtime. On a fresh start the link is passed to launch, and a running app receives it as a new
 * intent through deliver. Each test then answers the dialog the link opens and checks the screen
 * or the server's state. use closes every scenario at the end of its test.
 */
package de.peltetro.lookup

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import de.peltetro.lookup.service.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Links of the content server opening MainActivity, on a fresh start and while it runs. */
@RunWith(RobolectricTestRunner::class)
class DeepLinksTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)
    private val root = "http://localhost:8089/"

    /**
     * onActivity runs on the main thread, where onNewIntent is called in the same way as when a
     * link reaches a running activity.
     */
    private fun ActivityScenario<MainActivity>.deliver(link: String) = onActivity {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    @Test
    fun theManifestSendsTheServersLinksToMainActivity() {
        val context = RuntimeEnvironment.getApplication()
        // Robolectric resolves this intent against the manifest's intent filters.
        val found = context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$root?documentID=1")), 0)
        assertEquals(MainActivity::class.java.name, found?.activityInfo?.name)
    }

    @Test
    fun aPageLinkOnAFreshStartOffersTheDownloadOfItsTrialVersion() {
        app.launch("$root#doc/21/2").use {
            app.waitFor("The trial version is not downloaded. Download it now?")
            app.button("Cancel").performClick()
            // Cancelling must return to the library's start screen.
            app.waitFor("Atemschutz kompakt")
        }
    }

    @Test
    fun aDocumentLinkWhileRunningOffersItsTrialVersionAndDownloadsIt() {
        app.start().use { scenario ->
            scenario.deliver("$root?documentID=1")
            app.waitFor("The trial version is not downloaded. Download it now?")
            app.button("Download").performClick()
            // Robolectric records the services the app starts, and the next recorded one must be
            // DownloadService.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
            assertEquals(DownloadService::class.java.name, started?.component?.className)
        }
    }

    @Test
    fun aBrokenLinkShowsTheErrorDialog() {
        // A doc link with a non-numeric part is expected to show the unsupported-link dialog.
        app.launch("$root#doc/none").use {
            app.waitFor("This link is not supported.")
            app.button("OK").performClick()
            app.waitFor("Atemschutz kompakt")
        }
    }

    @Test
    fun aFolderInvitationSubscribesTheLoggedInReader() {
        // The reader is registered before the app starts so that logging in finds the account.
        val reader = app.reader("subscriber@example.org")
        app.server.services.annotations.shareFolder("owner@example.org", "f-1", "Einsatzplanung", "wache-3")
        app.start().use { scenario ->
            app.logIn(reader)
            // The link arrives only after logIn, so the invitation reaches a logged-in reader.
            scenario.deliver("$root?agsu=f-1")
            app.waitFor("Subscribe to the shared folder", substring = true)
            app.button("OK").performClick()
            app.waitFor("You have subscribed to", substring = true)
            // getValue throws if the reader's store does not exist, so this line also asserts that
            // the store was created.
            assertEquals(setOf("f-1"), app.server.services.annotations.stores.getValue("reader:subscriber@example.org").subscriptions)
        }
    }
}
