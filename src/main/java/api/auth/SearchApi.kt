/*
 * A single POST search call that sends a SearchRequestDTO and returns a typed SearchResponseDTO,
 * with an optional request tag.
 */
package api.auth

import app.remote.dto.SearchRequestDTO
import app.remote.dto.SearchResponseDTO
import auth2.RequestTag
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Tag
import result2.Result

interface SearchApi {
    @POST("mobile/api/v1/search")
    suspend fun search(
        @Body request: SearchRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<SearchResponseDTO>
}
