/*
 * Checks how ErrorMapper turns HTTP and network exceptions into ApplicationError values. A code in
 * the JSON body takes priority. A body without one falls back to the HTTP status, and socket
 * failures map to their own kinds.
 */
package annotations.converters

import app.api.ApplicationError
import java.net.ConnectException
import java.net.SocketTimeoutException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ErrorMapperTest {
    /**
     * Builds the Retrofit exception for a failed call with the given status and a JSON error body.
     */
    private fun http(status: Int, body: String) =
        HttpException(Response.error<Any>(status, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun errorBodyCodeBecomesApiErrorWithOptionalMessage() {
        assertEquals(
            ApplicationError.ApiError("reader.login.failed", "wrong password"),
            ErrorMapper.mapError(http(400, """{"code":"reader.login.failed","message":"wrong password"}""")),
        )
        // The body's code wins over the 404 status, and a missing message gives null.
        assertEquals(
            ApplicationError.ApiError("pak.not.found", null),
            ErrorMapper.mapError(http(404, """{"code":"pak.not.found"}""")),
        )
    }

    @Test
    fun bodyWithoutCodeFallsBackToHttpStatus() {
        // An empty body, an object without a code and text that is not JSON all fall back to the
        // status.
        assertEquals(ApplicationError.BadRequest, ErrorMapper.mapError(http(400, "")))
        assertEquals(ApplicationError.Unauthorized, ErrorMapper.mapError(http(401, "{}")))
        assertEquals(ApplicationError.NotFound, ErrorMapper.mapError(http(404, "not json")))
        assertEquals(ApplicationError.Server, ErrorMapper.mapError(http(500, "")))
        // A status with no kind of its own gives a Generic error.
        assertTrue(ErrorMapper.mapError(http(503, "")) is ApplicationError.Generic)
    }

    @Test
    fun networkFailuresMapToTheirKinds() {
        assertEquals(ApplicationError.TimeOut, ErrorMapper.mapError(SocketTimeoutException()))
        assertEquals(ApplicationError.NoInternetConnection, ErrorMapper.mapError(ConnectException()))
        // Any other exception also gives a Generic error.
        assertTrue(ErrorMapper.mapError(IllegalStateException()) is ApplicationError.Generic)
    }
}
