/*
 * Retrofit calls for reader accounts: registration, login, logout, installation listing and
 * removal, account page URL, password change and reset, and account deletion. Installation listing
 * and removal each come in two overloads, one with a LoginRequestDTO body and one carrying only
 * the request tag. Most calls return the raw ResponseBody, and every tag defaults to
 * RequestTag.Empty.
 */
package api.auth

import app.remote.dto.AccountPageRequestDTO
import app.remote.dto.AccountPageResponseDTO
import app.remote.dto.ChangePasswordRequestDTO
import app.remote.dto.ForgotPasswordRequestDTO
import app.remote.dto.InstallationsResponseDTO
import app.remote.dto.LoginRequestDTO
import app.remote.dto.RegistrationRequestDTO
import auth2.RequestTag
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Tag
import result2.Result

interface ReaderApi {
    @POST("mobile/api/v1/readers")
    suspend fun register(
        @Body request: RegistrationRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Login returns the raw ResponseBody rather than a typed DTO.
     */
    @POST("mobile/api/v1/readers/login")
    suspend fun login(
        @Body request: LoginRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Logout sends no body, only the tag.
     */
    @POST("mobile/api/v1/readers/logout")
    suspend fun logout(
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * This overload sends a LoginRequestDTO body; the one below hits the same path with no body,
     * relying on the request tag alone.
     */
    @POST("mobile/api/v1/readers/installations")
    suspend fun getReaderInstallations(
        @Body request: LoginRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<InstallationsResponseDTO>

    @POST("mobile/api/v1/readers/installations")
    suspend fun getReaderInstallations(
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<InstallationsResponseDTO>

    /**
     * Removal is a PUT to the installation path, not a DELETE; the id fills the {installationId}
     * segment.
     */
    @PUT("mobile/api/v1/readers/installations/{installationId}")
    suspend fun deleteReaderInstallation(
        @Path("installationId") installationId: Long,
        @Body request: LoginRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Because the other overload has a required body, a call that passes only the id, with or
     * without a tag, resolves to this one.
     */
    @PUT("mobile/api/v1/readers/installations/{installationId}")
    suspend fun deleteReaderInstallation(
        @Path("installationId") installationId: Long,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    @POST("mobile/api/v1/readers/accountPage")
    suspend fun getAccountPageUrl(
        @Body request: AccountPageRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<AccountPageResponseDTO>

    @PUT("mobile/api/v1/readers/password")
    suspend fun changePassword(
        @Body request: ChangePasswordRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    @HTTP(method = "DELETE", path = "mobile/api/v1/readers", hasBody = true)
    suspend fun deleteAccount(
        @Body request: LoginRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Password reset uses PUT and returns the raw body.
     */
    @PUT("mobile/api/v1/readers/forgotPassword")
    suspend fun forgotPassword(
        @Body request: ForgotPasswordRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>
}
