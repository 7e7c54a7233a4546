/*
 * Drives the whole app through `AppDriver` and the compose rule to check that annotation sync
 * works in both directions. A second installation of the reader is played with plain OkHttp calls
 * to the server's port. It registers, logs in with the returned token and posts annotations. The
 * app then logs in, and the test polls the app's own `DocumentStore`, read by reflection from the
 * generated component, until that installation's note shows up. Last, the test holds the server's
 * per-reader store while a pull-to-refresh sync is in flight and adds a local note. Both notes
 * must then end up on the server and locally.
 */
package app.annotations.data

import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationKind
import annotation.entity.MarkColor
import annotation.request.AnnotationSyncRequestBody
import annotation.request.NewAnnotationAttachmentDTO
import annotation.request.NewAnnotationPlaceDTO
import annotation.request.RegisterInstallationRequestBody
import app.annotation.Annotation2
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import app.remote.dto.LoginRequestDTO
import de.peltetro.lookup.AppDriver
import de.peltetro.lookup.LookUpApplication
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.result.RegisterInstallationResult
import request.AnnotationFolderSyncDTO
import request.AnnotationSyncDTO
import stubs.server.Annotations
import java.util.Date
import javax.inject.Provider

/**
 * The annotation sync of the running app against the stand-in server: what another installation
 * of the same reader synced comes back with the login's sync, and a note added here reaches the server.
 */
@RunWith(RobolectricTestRunner::class)
class AnnotationSyncJobTest {
    /**
     * An empty compose rule, because `AppDriver` starts the activity itself through `app.start()`.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)
    private val json = JsonSerializer().json

    @Suppress("UNCHECKED_CAST")
    private fun <T> bound(field: String): T {
        // The Hilt-style generated component of the running application, from which providers are
        // read.
        val component = (RuntimeEnvironment.getApplication() as LookUpApplication).generatedComponent()
        // Reads the private `Provider` field with this name and calls `get()`, so the test uses an
        // instance from the app's own graph. A renamed field fails with `NoSuchFieldException`.
        return (component.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(component) as Provider<T>).get()
    }

    /** Runs [block] off the main thread while the main looper runs what it posts (a blocked main thread would never run it). */
    private fun <T> io(block: suspend () -> T): T {
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        // Idles the main looper on every poll so that work the block posts there runs. `waitUntil`
        // fails after 60 seconds if the block never completes.
        rule.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idle(); call.isCompleted }
        // The call has already completed here, so `runBlocking` only unwraps its result or
        // rethrows its exception.
        return runBlocking { call.await() }
    }

    /** Another device of the reader's: registers its installation, logs the reader in and syncs what it created there. */
    private fun otherInstallationSyncs(login: String, password: String, changes: AnnotationSyncRequestBody) {
        val http = OkHttpClient()
        // Targets the port the app's server listens on, so these requests reach the same server as
        // the app.
        val base = "http://localhost:${app.server.port}/mobile/api/v1/"
        // Every call must answer 200. The path is the assertion message, so a failure names the
        // step that broke.
        fun post(path: String, body: String, token: String? = null) = http.newCall(
            Request.Builder().url(base + path).post(body.toRequestBody("application/json".toMediaType()))
                .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        ).execute().use { assertEquals(path, 200, it.code); it.body!!.string() }
        val registration = RegisterInstallationRequestBody("lookup", "tablet-of-$login", "android", "Tablet", "tablet", "14")
        // The registration answer's token is sent as a bearer header on both later calls.
        val token = json.decodeFromString(RegisterInstallationResult.serializer(),
            post("installations", json.encodeToString(RegisterInstallationRequestBody.serializer(), registration))).token
        post("readers/login", json.encodeToString(LoginRequestDTO.serializer(), LoginRequestDTO(login, password)), token)
        // Posted with the same token after the login, as one sync from that installation.
        post("annotations", json.encodeToString(AnnotationSyncRequestBody.serializer(), changes), token)
    }

    @Test
    fun loginSyncBringsBackWhatAnotherInstallationOfTheReaderCreatedAndPullToRefreshSendsThisOnesOwn() {
        val scenario = app.start()
        try {
            // Awaited through `io` so the download has finished before the reader logs in.
            io { bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(CoroutineScope(Dispatchers.IO), 1, 11) }
            val reader = app.reader("anna@example.org")
            // One timestamp for every item the other installation creates.
            val now = Date()
            // The items are linked by uuid. The annotation lists folder `f-tablet`, and the place
            // and the note both point to `a-tablet`. The place is on version 11 with words 1 to 2.
            otherInstallationSyncs(reader.login, reader.password!!, AnnotationSyncRequestBody(
                versionIds = listOf(11),
                newAnnotationFolders = listOf(AnnotationFolderSyncDTO("f-tablet", "Tablet")),
                newAnnotations = listOf(AnnotationSyncDTO("a-tablet", MarkColor.GREEN, AnnotationKind.MARKED, now, listOf("f-tablet"))),
                newAnnotationPlaces = listOf(NewAnnotationPlaceDTO("p-tablet", "a-tablet", 11, 0, 0, 1, 2, now)),
                newAnnotationAttachments = listOf(NewAnnotationAttachmentDTO("n-tablet", "a-tablet", AnnotationAttachmentEntity.ContentType.Text, "from the tablet", now)),
            ))
            // this installation logs in; the library it goes back to runs the sync the login asked for
            app.logIn(reader)
            app.tab(0)
            val store = bound<DocumentStore>("documentStoreProvider")
            // Each call reads version 11's annotations afresh and returns null until `a-tablet`
            // has arrived.
            fun tablet() = io { store.observeAnnotations(11).first() }.singleOrNull { it.annotation.uuid == "a-tablet" }
            fun notes() = tablet()?.attachments.orEmpty().filterIsInstance<Annotation2.TextAnnotation>().map { it.text }.sorted()
            // The login's sync runs asynchronously, so the test polls for up to 20 seconds instead
            // of asserting at once.
            rule.waitUntil(20_000) { notes().isNotEmpty() }
            assertEquals(listOf("from the tablet"), notes())
            assertEquals(listOf("f-tablet"), tablet()!!.annotation.folderNames)
            // The word range 1..2 arrives unchanged from the other installation's place.
            assertEquals(listOf(1, 2), tablet()!!.annotation.place.let { listOf(it.wordStartIndex, it.wordEndIndex) })
            // The synced folder also appears among the documents, with the posted name `Tablet` as
            // its title.
            assertEquals("Tablet", io { store.observeDocuments().first() }.single { it.uuid == "f-tablet" }.title)

            // a note added here while a sync's answer is on its way (the server's store held, the sync
            // waits in it) goes up with the pull-to-refresh, next to the tablet's
            val onServer = app.server.services.annotations.stores.getValue("reader:anna@example.org")
            // The refresh and the wait both happen while the store's monitor is held. The local
            // note is added inside the block, after the refresh's request has already reached the
            // server.
            synchronized(onServer) {
                rule.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeDown() }
                rule.waitUntil(20_000) {
                    shadowOf(Looper.getMainLooper()).idle()
                    // Searches every thread's stack for a frame in `Annotations.sync`, which shows
                    // that the refresh's request is being handled on the server.
                    Thread.getAllStackTraces().values.any { trace -> trace.any { it.className == Annotations::class.java.name && it.methodName == "sync" } }
                }
                // Still inside the lock, so the phone's note is written after the waiting sync's
                // request was already sent.
                io { store.addTextAttachment("a-tablet", "from the phone") }
            }
            // Reads under the same monitor, so the map is never read while a sync is writing it.
            fun held() = synchronized(onServer) { onServer.contents.values.map { it["note"]!!.jsonPrimitive.content }.sorted() }
            // Two held notes means a later sync uploaded the phone's note, since the waiting one
            // was sent before that note existed.
            rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); held().size == 2 }
            assertEquals(listOf("from the phone", "from the tablet"), held())
            // The local store ends with both notes too, compared in sorted order.
            assertEquals(listOf("from the phone", "from the tablet"), notes())
        } finally {
            // Closes the app's scenario even when an assertion fails.
            scenario.close()
        }
    }
}
