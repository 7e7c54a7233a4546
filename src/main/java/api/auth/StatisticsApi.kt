/*
 * A single POST that uploads a StatisticsDTO and returns the raw ResponseBody, with an optional
 * tag defaulting to RequestTag.Empty.
 */
package api.auth

import app.remote.dto.StatisticsDTO
import auth2.RequestTag
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Tag
import result2.Result

interface StatisticsApi {
    @POST("mobile/api/v1/statistics")
    suspend fun sendStatistics(
        @Body request: StatisticsDTO,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>
}
