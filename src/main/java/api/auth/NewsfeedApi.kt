/*
 * Fetches news one page at a time, then each item's archive as a streamed body.
 */
package api.auth

import app.remote.dto.NewsDTO
import auth2.RequestTag
import okhttp3.ResponseBody
import result2.Result
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Tag

/**
 * News feed endpoints: a paged list, and each news item as a zip archive.
 */
interface NewsfeedApi {
    /**
     * page and itemsPerPage choose the slice of the feed, and the list is parsed into NewsDTOs.
     */
    @GET("mobile/api/v1/news")
    suspend fun getNewsfeed(
        @Query("page") page: Int,
        @Query("itemsPerPage") itemsPerPage: Int,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<List<NewsDTO>>

    @Streaming
    @GET("mobile/api/v1/news/{newsId}")
    suspend fun downloadNews(
        @Path("newsId") newsId: Long,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>
}
