/*
 * Retrofit calls that list user providers for an oauth key and fetch user information, each with
 * an optional request tag.
 */
package api.auth

import app.remote.dto.UserInformationRequestDTO
import app.remote.dto.UserInformationResponseDTO
import dto.UserProvidersResponseDTO
import auth2.RequestTag
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Tag
import result2.Result

interface UserProviderApi {
    /**
     * The oauthKey goes into the query string and is URL-encoded by Retrofit.
     */
    @GET("mobile/api/v1/userProviders")
    suspend fun getUserProviders(
            @Query("oauthKey") oauthKey: String,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<UserProvidersResponseDTO>

    @POST("mobile/api/v1/userProviders/userInformation")
    suspend fun getUserInformation(
            @Body request: UserInformationRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<UserInformationResponseDTO>
}
