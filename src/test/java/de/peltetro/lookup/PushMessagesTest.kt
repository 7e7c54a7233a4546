/*
 * Drives FcmService directly, built by Robolectric, while AppDriver keeps the app running. One
 * test delivers a notification and follows the activity the service starts into
 * NotificationsDialogActivity, where the dialog's text must carry its URL as a link span. The
 * other test hands the service a new token and waits until the server's installations record it.
 */
package de.peltetro.lookup

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import de.peltetro.lookup.service.FcmService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push messages through the Firebase stand-in, the test playing Firebase, in the running app. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @Test
    fun aReceivedMessageOpensTheNotificationDialogWithItsLink() {
        app.start().use {
            Robolectric.buildService(FcmService::class.java).create().get().onMessageReceived(
                RemoteMessage(notification = RemoteMessage.Notification("News", "New edition: https://example.org/news")),
            )
            // Robolectric records the started intent instead of launching it, so the test launches
            // the dialog activity itself with that intent.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ActivityScenario.launch<NotificationsDialogActivity>(intent).use {
                // Runs the queued main-thread work so the dialog exists before it is looked up.
                shadowOf(android.os.Looper.getMainLooper()).idle()
                val dialog = checkNotNull(ShadowDialog.getLatestDialog()) { "no dialog shown" }
                // Searches the dialog's whole view tree; single fails if the message text is in no
                // TextView or in more than one.
                val text = views(dialog.window!!.decorView).filterIsInstance<TextView>()
                    .single { it.text.toString() == "New edition: https://example.org/news" }
                val links = (text.text as Spanned).getSpans(0, text.text.length, URLSpan::class.java)
                assertEquals(listOf("https://example.org/news"), links.map { it.url })
            }
        }
    }

    @Test
    fun aNewTokenReachesTheServerForThisInstallation() {
        app.start().use {
            Robolectric.buildService(FcmService::class.java).create().get().onNewToken("push-7")
            // the service sends it from the app's main scope
            rule.waitUntil(10_000) {
                // The send finishes through main-thread work, so the looper is run on every poll.
                shadowOf(android.os.Looper.getMainLooper()).idle()
                app.server.installations.values.any { it.deviceToken == "push-7" }
            }
        }
    }

    /**
     * Depth-first list of a view and all its descendants, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
