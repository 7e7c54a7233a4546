/*
 * Retrofit calls for the Google Play products of a version, all on one path and told apart only by
 * HTTP method: GET lists products, POST verifies purchases and PUT restores them. Each accepts an
 * optional request tag that defaults to RequestTag.Empty.
 */
package api.auth

import annotation.request.VerifyVersionProductRequestBody
import auth2.RequestTag
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Tag
import remote.result.VerifyPurchasesResult
import remote.result.VersionProductsResult
import result2.Result

interface GooglePlayApi {
    @GET("mobile/api/v1/googleplay/products")
    suspend fun getVersionProducts(
        @Query("versionId") versionId: Long,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<VersionProductsResult>

    /**
     * Shares its body and result types with restoreAllPurchases, so only the verb selects the
     * server action; swapping the annotations would swap the behaviour.
     */
    @POST("mobile/api/v1/googleplay/products")
    suspend fun verifyPurchases(
        @Body request: VerifyVersionProductRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<VerifyPurchasesResult>

    @PUT("mobile/api/v1/googleplay/products")
    suspend fun restoreAllPurchases(
        @Body request: VerifyVersionProductRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<VerifyPurchasesResult>
}
