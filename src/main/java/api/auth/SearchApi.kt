package api.auth

import app.remote.dto.SearchRequestDTO
import app.remote.dto.SearchResponseDTO
import auth2.RequestTag
import gl.Body
import gl.POST
import gl.Tag
import result2.Result

/**
 * Single search endpoint that posts a SearchRequestDTO.
 */
interface SearchApi {
    @POST("mobile/api/v1/search")
    suspend fun search(
        @Body request: SearchRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<SearchResponseDTO>
}
