/*
 * Retrofit calls for a version token, the library structure and a concurrent-reading slot for a
 * version. All three are POSTs taking a request body plus an optional tag, which Retrofit attaches
 * to the OkHttp request where interceptors can read it.
 */
package api.auth

import annotation.request.ConcurrentVersionReadingRequestBody
import annotation.request.LibraryStructureRequestBody
import annotation.request.VersionTokenRequestBody
import auth2.RequestTag
import retrofit2.http.Body
import retrofit2.http.Tag
import retrofit2.http.POST
import remote.result.ExpirationResult
import remote.result.LibraryStructureResult
import remote.result.VersionTokenResult
import result2.Result

interface LibraryApi {
    @POST("mobile/api/v1/version")
    suspend fun getVersionToken(
        @Body request: VersionTokenRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<VersionTokenResult>

    @POST("mobile/api/v1/library")
    suspend fun getLibraryStructure(
        @Body request: LibraryStructureRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<LibraryStructureResult>

    /**
     * Unlike the token call, the reply type here is ExpirationResult.
     */
    @POST("mobile/api/v1/concurrentVersion")
    suspend fun getVersionConcurrentReadingSlot(
        @Body request: ConcurrentVersionReadingRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ExpirationResult>
}
