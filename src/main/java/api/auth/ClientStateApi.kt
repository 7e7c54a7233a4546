/*
 * Reads and writes the client state through two calls on one path: getState sends the local
 * timestamp, and updateState sends the full request DTO.
 */
package api.auth

import app.remote.dto.ClientStateRequestDTO
import app.remote.dto.ClientStateResponseDTO
import app.remote.dto.TimestampResponseDTO
import auth2.RequestTag
import result2.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Tag

/**
 * The client state (categories and their links) kept on the server between installations.
 */
interface ClientStateApi {
    /**
     * timestamp is the one of the local copy; the server answers with its own state and time.
     */
    @GET("mobile/api/v1/clientState")
    suspend fun getState(
        @Query("timestamp") timestamp: Long,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ClientStateResponseDTO>

    /**
     * The PUT answers only with a timestamp, not the stored state, so a newer state has to come
     * from getState.
     */
    @PUT("mobile/api/v1/clientState")
    suspend fun updateState(
        @Body request: ClientStateRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<TimestampResponseDTO>
}
