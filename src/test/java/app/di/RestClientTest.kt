/*
 * Sends calls through the app's real OkHttp client and graph, with a last interceptor that records
 * each request in sent and answers from the swappable answer function, so no network is used.
 * FakeTokens supplies the AuthorizationManager and counts registrations. The dispatcher's listener
 * accepts every code and keeps each ApiError it gets in dispatched. Each test sets answer before
 * calling an API and then checks the Result, the URL and headers of the sent requests, or the
 * lists.
 */
package app.di

import app.api.ApplicationError
import app.listener.ApiErrorDispatcher
import app.remote.dto.ClientStateResponseDTO
import auth2.FakeTokens
import auth2.RequestTag
import graph.AppGraph
import java.net.ConnectException
import json.JsonSerializer
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remote.RemoteSource
import result2.Result

/**
 * The client as the app builds it (base URL from the resource, AuthorizationManager, result
 * mapping); the last interceptor answers in place of the server.
 */
@RunWith(RobolectricTestRunner::class)
class RestClientTest {
    private val tokens = FakeTokens()
    private val dispatched = mutableListOf<ApplicationError.ApiError>()
    private val sent = mutableListOf<Request>()
    /**
     * The default answer is 200 with an empty JSON object, and tests replace it before their
     * calls.
     */
    private var answer: (Request) -> Response = { respond(it, 200, "{}") }

    private val apis = ApiProvider()
    private val graph: AppGraph = run {
        val module = GraphProvider(RuntimeEnvironment.getApplication())
        val signed = module.remoteSource(tokens.manager()).okHttpClient
        // addInterceptor appends this after the signed client's own interceptors, so it sees each
        // request with its authorization headers already set, and it answers in place of the
        // network.
        val server = Interceptor { chain -> answer(chain.request().also { sent += it }) }
        val dispatcher = ApiErrorDispatcher().apply {
            addListener(object : ApiErrorDispatcher.ApiErrorListener {
                override fun accepts(code: String) = true
                override fun onApiError(apiError: ApplicationError.ApiError) {
                    dispatched += apiError
                }
            })
        }
        module.graphWithRemote(
            RemoteSource(signed.newBuilder().addInterceptor(server).build()),
            JsonSerializer(),
            dispatcher
        )
    }

    /**
     * The request, protocol, code and message are all set, because OkHttp's Response.Builder
     * refuses to build without them.
     */
    private fun respond(request: Request, code: Int, body: String) = Response.Builder()
        .request(request)
        .protocol(Protocol.HTTP_1_1)
        .code(code)
        .message("status $code")
        .body(body.toResponseBody("application/json".toMediaType()))
        .build()

    @Test
    fun firstCallRegistersAndVersionCallsCarryTheVersionToken() = runBlocking {
        // The body carries an extra unknown field, which parsing must ignore to yield the DTO.
        answer = { respond(it, 200, """{"state":"s","timestamp":9,"unknown":1}""") }
        val state = apis.clientStateApi(graph).getState(5)

        assertEquals(Result.Success(ClientStateResponseDTO("s", 9)), state)
        // single fails unless this call sent exactly one request to the server.
        val first = sent.single()
        assertEquals("http://localhost:8089/mobile/api/v1/clientState?timestamp=5", first.url.toString())
        assertEquals("Bearer reg-1", first.header("Authorization"))
        // A call without a VersionToken tag carries no Lookup-Version header.
        assertNull(first.header("Lookup-Version"))

        apis.versionApi(graph).getVersionInfo(RequestTag.VersionToken(7))
        assertEquals("Bearer reg-1", sent[1].header("Authorization"))
        // With tag VersionToken(7), the header value comes from FakeTokens, and the Authorization
        // header stays the registered token.
        assertEquals("ver-7-1", sent[1].header("Lookup-Version"))
        // Registration ran once across both calls, so the second call reused the token.
        assertEquals(1, tokens.registrations)
    }

    @Test
    fun serverErrorCodeArrivesAsApiErrorAndIsDispatched() = runBlocking {
        // A 409 whose body carries a code and a message must map to an ApiError with the same two
        // fields.
        answer = { respond(it, 409, """{"code":"pak.already.activated","message":"taken"}""") }
        val expected = ApplicationError.ApiError("pak.already.activated", "taken")

        assertEquals(Result.Error(expected), apis.documentApi(graph).getLicenses())
        // The same error also reaches the dispatcher's listener, exactly once.
        assertEquals(listOf(expected), dispatched)
    }

    @Test
    fun failedRegistrationAnswersWithItsCodeWithoutReachingTheServer() = runBlocking {
        // With a registration error set, the call ends before any request reaches the interceptor
        // and returns that error.
        tokens.registrationError = ApplicationError.ApiError("installation.blocked", null)

        assertEquals(
            Result.Error(ApplicationError.ApiError("installation.blocked", null)),
            apis.documentApi(graph).getLicenses()
        )
        assertTrue(sent.isEmpty())
    }

    @Test
    fun failuresWithoutCodeBecomeErrorResults() = runBlocking {
        val api = apis.clientStateApi(graph)

        // A 204 with an empty body gives Generic, cut-off JSON gives ParsingError, and a
        // ConnectException thrown by the interceptor gives NoInternetConnection.
        answer = { respond(it, 204, "") }
        val empty = api.getState(0) as Result.Error
        assertTrue(empty.error is ApplicationError.Generic)

        answer = { respond(it, 200, """{"state":""") }
        assertTrue((api.getState(0) as Result.Error).error is ApplicationError.ParsingError)

        answer = { throw ConnectException("refused") }
        assertEquals(Result.Error(ApplicationError.NoInternetConnection), api.getState(0))
    }
}
