/*
 * Retrofit calls for a per-bid JSON config and for raw fetches of any URL.
 */
package api.auth

import app.remote.dto.LegalDocumentsConfigDTO
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url
import result2.Result

interface ConfigApi {
    @GET("{bid}/config.json")
    suspend fun getConfig(@Path("bid") bid: String): Result<LegalDocumentsConfigDTO>

    @GET
    suspend fun fetchUrl(@Url url: String): Result<ResponseBody>
}
