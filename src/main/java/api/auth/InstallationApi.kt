/*
 * Covers registering an installation and sending its device token, both as Retrofit suspend calls.
 */
package api.auth

import annotation.request.RegisterInstallationRequestBody
import app.remote.dto.DeviceTokenRequestDTO
import auth2.RequestTag
import okhttp3.ResponseBody
import remote.result.RegisterInstallationResult
import result2.Result
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Tag

/**
 * Installation endpoints. Registering is the call that hands out the registration token, so it
 * goes out untagged (RequestTag.Unset): AuthorizationManager would otherwise try to sign it with
 * the token it is about to fetch.
 */
interface InstallationApi {
    /**
     * The Unset default is what keeps this call out of the signing described above. A caller that
     * passes another tag gives that up.
     */
    @POST("mobile/api/v1/installations")
    suspend fun registerInstallation(
        @Body request: RegisterInstallationRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Unset
    ): Result<RegisterInstallationResult>

    /**
     * Answered with a raw ResponseBody. Unlike registration, it uses the Empty default tag, like
     * the other APIs.
     */
    @PUT("mobile/api/v1/installations/deviceToken")
    suspend fun sendFcmToken(
        @Body request: DeviceTokenRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>
}
