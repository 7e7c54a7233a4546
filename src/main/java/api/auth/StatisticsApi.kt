package api.auth

import app.remote.dto.StatisticsRequestDTO
import auth2.RequestTag
import dk.ResponseBody
import gl.Body
import gl.POST
import gl.Tag
import result2.Result

/**
 * Any response payload comes back as a raw ResponseBody that is left to the caller.
 */
interface StatisticsApi {
    @POST("mobile/api/v1/statistics")
    suspend fun sendStatistics(
        @Body request: StatisticsRequestDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>
}
