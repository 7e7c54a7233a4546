/*
 * Declares the one license call.
 */
package api.auth

import auth2.RequestTag
import okhttp3.ResponseBody
import result2.Result
import retrofit2.http.GET
import retrofit2.http.Tag

/**
 * License endpoint; the caller only needs to know whether the call went through.
 */
interface LicenseApi {
    /**
     * Returns the raw body unparsed, with the Empty default tag.
     */
    @GET("mobile/api/v1/licenses")
    suspend fun getLicenses(
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>
}
