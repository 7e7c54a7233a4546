/*
 * Shared helpers for repository tests. TestServer wraps the app's own client graph around an
 * interceptor that records and answers requests, and small functions build refusals, read error
 * codes, make in-memory databases and fake interfaces. Tests set answers under "METHOD path" keys,
 * call the repository, then read sent or paths to see what went out.
 */
package app.annotations.data

import androidx.room.Room
import app.api.ApplicationError
import app.di.ApiProvider
import app.di.GraphProvider
import app.listener.ApiErrorDispatcher
import auth2.FakeTokens
import de.peltetro.lookup.data.source.local.AppDatabase
import graph.AppGraph
import json.JsonSerializer
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import result2.Result
import remote.RemoteSource
import java.lang.reflect.Proxy

/**
 * The REST client as the app builds it, with an interceptor answering in place of the server:
 * `answers["POST mobile/api/v1/paks/login"] = 200 to "{...}"`; unanswered calls get 200 "{}".
 * Every request is kept in [sent] as "METHOD path" to its body.
 */
class TestServer {
    val sent = mutableListOf<Pair<String, String>>()
    val answers = mutableMapOf<String, Pair<Int, String>>()
    /**
     * Kept public so tests can pass the same dispatcher the graph reports API errors to.
     */
    val dispatcher = ApiErrorDispatcher()
    val tokens = FakeTokens("reg")
    val apis = ApiProvider()
    val graph: AppGraph = run {
        val module = GraphProvider(RuntimeEnvironment.getApplication())
        val signed = module.remoteSource(tokens.manager()).okHttpClient
        val server = Interceptor { chain ->
            val request = chain.request()
            // The key joins the method and the path without its leading slash; encodedPath carries
            // no query, so one answer serves every query on that path.
            val key = "${request.method} ${request.url.encodedPath.removePrefix("/")}"
            // A request without a body is recorded with an empty string.
            sent += key to Buffer().also { request.body?.writeTo(it) }.readUtf8()
            val (code, body) = answers[key] ?: (200 to "{}")
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("status $code")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }
        module.graphWithRemote(RemoteSource(signed.newBuilder().addInterceptor(server).build()), JsonSerializer(), dispatcher)
    }

    /**
     * Only the "METHOD path" keys, in call order.
     */
    fun paths() = sent.map { it.first }
}

/**
 * A 400 answer whose code errorCode later reads back, e.g. refusal("installation.unknown") gives
 * code installation.unknown.
 */
fun refusal(code: String) = 400 to """{"code":"$code","message":null}"""

/** The server's error code of a failed result. */
fun Result<*>.errorCode() = ((this as Result.Error).error as ApplicationError.ApiError).code

/**
 * Built without allowMainThreadQueries, unlike the databases in LibraryServer and
 * ServerRepositoriesTest.
 */
fun memoryDb(): AppDatabase =
    Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()

/** An implementation of [T] whose calls go to [answer] (method name, arguments); suspend calls return directly. */
inline fun <reified T> fake(noinline answer: (String, Array<Any?>) -> Any? = { name, _ -> error("unexpected $name") }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray())
    } as T
