/*
 * Retrofit calls for pak sessions: login, reconnection, relogin and logout, then listing and
 * removing installations, listing reader logins and sending diagnostics. Login, installation
 * listing and installation removal all take a PakLoginRequestDTO body. Calls with no typed reply
 * return the raw ResponseBody, and every method takes an optional tag that defaults to
 * RequestTag.Empty.
 */
package api.auth

import app.pak.remote.PakDiagnosticRequestDTO
import app.pak.remote.PakDiagnosticResponseDTO
import app.pak.remote.PakInstallationsResponseDTO
import app.pak.remote.PakLoginRequestDTO
import app.pak.remote.PakLoginResponseDTO
import app.pak.remote.PakLogoutRequestDTO
import app.pak.remote.PakReLoginRequestDTO
import app.pak.remote.PakReadersRequestDTO
import app.pak.remote.PakReadersResponseDTO
import app.pak.remote.PakReconnectionResponseDTO
import auth2.RequestTag
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Tag
import result2.Result

interface PakApi {
    @POST("mobile/api/v1/paks/login")
    suspend fun loginPak(
            @Body request: PakLoginRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<PakLoginResponseDTO>

    /**
     * Sends no body, so the request carries only the path and the optional tag.
     */
    @POST("mobile/api/v1/paks/reconnection")
    suspend fun reconnection(@Tag requestTag: RequestTag = RequestTag.Empty): Result<PakReconnectionResponseDTO>


    /**
     * Relogin and logout return the raw OkHttp ResponseBody, which the caller must read or close.
     */
    @POST("mobile/api/v1/paks/relogin")
    suspend fun reLoginPak(
            @Body request: PakReLoginRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    @POST("mobile/api/v1/paks/logout")
    suspend fun logoutPak(
            @Body request: PakLogoutRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * A PUT that reuses PakLoginRequestDTO as its body; the installation to remove goes in the
     * path.
     */
    @PUT("mobile/api/v1/paks/installations/{installationId}")
    suspend fun removePakInstallation(
            @Path("installationId") installationId: Long,
            @Body request: PakLoginRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Listing uses POST rather than GET so that the login body can be sent; it is the same DTO
     * that removePakInstallation takes.
     */
    @POST("mobile/api/v1/paks/installations")
    suspend fun getPakInstallations(
            @Body request: PakLoginRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<PakInstallationsResponseDTO>

    /**
     * Reader logins take their own PakReadersRequestDTO body rather than the login DTO.
     */
    @POST("mobile/api/v1/paks/readers")
    suspend fun getPakReaderLogins(
            @Body request: PakReadersRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<PakReadersResponseDTO>

    /**
     * Diagnostic replies come back as a typed DTO.
     */
    @POST("mobile/api/v1/paks/diagnostic")
    suspend fun diagnostic(
            @Body request: PakDiagnosticRequestDTO,
            @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<PakDiagnosticResponseDTO>
}
