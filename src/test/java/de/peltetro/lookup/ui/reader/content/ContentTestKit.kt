/*
 * Provides helpers for content tests. ContentDevice acts as one app installation against a
 * ContentServer and keeps its access token and version tokens in memory. It builds a plain graph
 * and a graph with an authorized remote source on the server's root. Registration goes through the
 * plain graph, and version tokens are fetched through the authorized graph and then cached by id.
 * awaitMain steps Robolectric's main looper until a condition holds.
 */
package de.peltetro.lookup.ui.reader.content

import android.os.Looper
import annotation.request.RegisterInstallationRequestBody
import annotation.request.VersionTokenRequestBody
import app.annotations.domain.CredentialStore
import app.annotations.domain.TranslationRepository
import app.di.ApiProvider
import app.di.GraphProvider
import app.listener.ApiErrorDispatcher
import app.remote.dto.DocumentFormat
import auth2.AuthorizationManager
import json.JsonSerializer
import org.robolectric.Shadows.shadowOf
import result2.Result
import stubs.server.ContentServer
import java.time.Duration

/** One installation of the app against the stand-in [server]: its tokens and the signed REST graph. */
class ContentDevice(server: ContentServer, private val deviceId: String = "device-1") : CredentialStore, TranslationRepository {
    /**
     * Null until getCurrentLanguage registers the installation or saveAccessToken stores a token.
     */
    private var token: String? = null
    /**
     * Version tokens by id, filled by fetchTranslation and read by getCachedTranslation.
     */
    private val versionTokens = mutableMapOf<Long, String>()
    private val module = GraphProvider(server.root)
    /**
     * Used for registration, which is made before any token exists.
     */
    private val plain = module.graph(JsonSerializer(), ApiErrorDispatcher())
    val apis = ApiProvider()
    /**
     * The remote source gets an AuthorizationManager built from this device, which is also the
     * credential store it is given.
     */
    val graph = module.graphWithRemote(module.remoteSource(AuthorizationManager({ this }, this)), JsonSerializer(), ApiErrorDispatcher())

    override suspend fun getAccessToken() = token
    /**
     * The device id serves as the refresh token.
     */
    override suspend fun getRefreshToken() = deviceId
    override suspend fun saveAccessToken(accessToken: String) { token = accessToken }
    /**
     * Registers this device through the plain graph, returns the reply's token and keeps it as the
     * access token; an error passes through and leaves the token unchanged.
     */
    override suspend fun getCurrentLanguage(): Result<String> =
        when (val r = apis.syncApi(plain).registerInstallation(
            RegisterInstallationRequestBody("app.test", deviceId, "ANDROID", "Test phone", "phone", "android 15"))) {
            is Result.Success -> Result.Success(r.value.token).also { token = it.value }
            is Result.Error -> Result.Error(r.error)
        }
    /**
     * Requests a version token for id with PDF as the only format through the authorized graph,
     * and caches it under id on success.
     */
    override suspend fun fetchTranslation(id: Long): Result<String> =
        when (val r = apis.libraryApi(graph).getVersionToken(VersionTokenRequestBody(id, true, emptyList(), listOf(DocumentFormat.PDF), false))) {
            is Result.Success -> Result.Success(r.value.token).also { versionTokens[id] = r.value.token }
            is Result.Error -> Result.Error(r.error)
        }
    override fun getCachedTranslation(id: Long) = versionTokens[id]
    override fun clearTranslations() = versionTokens.clear()
    override suspend fun setTargetLanguage(language: String) = Result.Success(Unit)
}

/** Runs the main looper (view-model coroutines, delays) until [done] holds; fails after 15 s. */
fun awaitMain(done: () -> Boolean) {
    // The deadline is 15 000 ms after the call.
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        // Throws IllegalStateException once the deadline has passed without done holding.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Advancing the paused looper by 100 ms runs the tasks and delays due in that span, so a
        // 300 ms delay clears in three passes; the short sleep gives background threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
