/*
 * Calls AuthorizationManager's authenticate with 401 responses whose JSON body carries an error
 * code, backed by FakeTokens so token numbers are predictable. authenticate either returns a
 * rebuilt request with fresh tokens or returns null to give up. The tests check which code leads
 * to which outcome and that retries stop once earlier attempts are chained.
 */
package auth2

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthorizationManagerTest {
    /**
     * prior links earlier responses in a chain, which lets the manager count attempts.
     */
    private fun rejected(request: Request, code: String, prior: Response? = null) = Response.Builder()
        .request(request)
        .protocol(Protocol.HTTP_1_1)
        .code(401)
        .message("Unauthorized")
        .body("""{"code":"$code"}""".toResponseBody("application/json".toMediaType()))
        .priorResponse(prior)
        .build()

    /**
     * OkHttp rejects a prior response that still has a body, so chained responses are stripped
     * first.
     */
    private fun Response.withoutBody() = newBuilder().body(null).build()

    /**
     * The tag is stored under the RequestTag class key, so it is read back with
     * tag(RequestTag::class.java).
     */
    private fun request(tag: RequestTag, vararg headers: Pair<String, String>) = Request.Builder()
        .url("http://localhost:8089/mobile/api/v1/pages")
        .tag(RequestTag::class.java, tag)
        .apply { headers.forEach { (name, value) -> header(name, value) } }
        .build()

    @Test
    fun invalidInstallationTokenRegistersAgainAndRetriesOnlyOnce() {
        val tokens = FakeTokens(accessToken = "reg-0")
        val manager = tokens.manager()
        val sent = request(RequestTag.Empty, "Authorization" to "Bearer reg-0")

        val first = rejected(sent, "invalid.installation.token")
        val retry = manager.authenticate(null, first)!!
        // reg-1 is the first registration from FakeTokens and replaces reg-0.
        assertEquals("Bearer reg-1", retry.header("Authorization"))
        assertEquals(1, tokens.registrations)

        // a request that already failed after two attempts is given up
        val second = rejected(retry, "invalid.installation.token", first.withoutBody()).withoutBody()
        // third's chain holds second and first, three attempts in all.
        val third = rejected(retry, "invalid.installation.token", second)
        assertNull(manager.authenticate(null, third))
    }

    @Test
    fun invalidVersionTokenRefreshesOnlyForVersionTaggedRequests() {
        val tokens = FakeTokens(accessToken = "reg-0").apply { versionTokens[7L] = "ver-7-1" }
        val manager = tokens.manager()

        val versionCall = request(
            RequestTag.VersionToken(7),
            "Authorization" to "Bearer reg-0",
            "Lookup-Version" to "ver-7-1"
        )
        val retry = manager.authenticate(null, rejected(versionCall, "invalid.version.token"))!!
        // The seeded ver-7-1 becomes ver-7-2, and the bearer stays reg-0 because no registration
        // takes place.
        assertEquals("ver-7-2", retry.header("Lookup-Version"))
        assertEquals("Bearer reg-0", retry.header("Authorization"))

        val plainCall = request(RequestTag.Empty, "Authorization" to "Bearer reg-0")
        // Without a version tag, the version-token code gives up, and so does a code the manager
        // does not handle.
        assertNull(manager.authenticate(null, rejected(plainCall, "invalid.version.token")))
        assertNull(manager.authenticate(null, rejected(plainCall, "reader.login.failed")))
    }
}
