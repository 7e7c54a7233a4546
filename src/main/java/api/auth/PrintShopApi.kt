/*
 * Two GET calls that fetch a print shop landing page and a price for one version, both keyed by
 * the versionId query parameter and an optional tag.
 */
package api.auth

import app.remote.dto.LandingPageResponseDTO
import app.remote.dto.PriceResponseDTO
import auth2.RequestTag
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Tag
import result2.Result

interface PrintShopApi {
    @GET("mobile/api/v1/printshops/landingPage")
    suspend fun getLandingPage(
        @Query("versionId") versionId: Long,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<LandingPageResponseDTO>

    /**
     * Takes the same query as getLandingPage; only the path and reply DTO differ.
     */
    @GET("mobile/api/v1/printshops/price")
    suspend fun getPrice(
        @Query("versionId") versionId: Long,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<PriceResponseDTO>
}
