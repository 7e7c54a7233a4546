package api.auth

import app.remote.dto.UserInformationRequestDTO
import app.remote.dto.UserInformationResponseDTO
import app.remote.dto.UserProvidersResponse
import auth2.RequestTag
import gl.Body
import gl.GET
import gl.POST
import gl.Query
import gl.Tag
import result2.Result

interface UserProviderApi {
    /**
     * oauthKey goes in the query string, so it shows up in the request URL.
     */
    @GET("mobile/api/v1/userProviders")
    suspend fun getUserProviders(
            @Query("oauthKey") oauthKey: String,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<UserProvidersResponse>

    /**
     * User information is fetched with a POST so the request can carry a body.
     */
    @POST("mobile/api/v1/userProviders/userInformation")
    suspend fun getUserInformation(
            @Body request: UserInformationRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<UserInformationResponseDTO>
}
