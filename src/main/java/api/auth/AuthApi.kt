/*
 * Declares a Retrofit endpoint that sends the client URL as a query parameter and returns a
 * Result-wrapped link response.
 */
package api.auth

import app.remote.dto.ResponseLinkDTO
import auth2.RequestTag
import result2.Result
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Tag

interface AuthApi {

    /**
     * Callers that pass no tag send RequestTag.Empty as the request's tag.
     */
    @GET("mobile/api/v1/weka/auth")
    suspend fun login(
        @Query("clientUrl") clientUrl: String,
        @Tag requestTag: RequestTag = RequestTag.Empty,
    ): Result<ResponseLinkDTO>
}
