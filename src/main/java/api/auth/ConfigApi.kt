package api.auth

import app.remote.dto.LegalDocumentsConfigDto
import dk.ResponseBody
import gl.GET
import gl.Path
import gl.Url
import result2.Result

interface ConfigApi {
    /**
     * bid is a path segment sent without a mobile/api prefix; these calls also take no request
     * tag.
     */
    @GET("{bid}/config.json")
    suspend fun getConfig(@Path("bid") bid: String): Result<LegalDocumentsConfigDto>

    @GET
    suspend fun fetchUrl(@Url url: String): Result<ResponseBody>
}
