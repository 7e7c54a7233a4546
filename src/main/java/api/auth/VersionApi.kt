/*
 * Retrofit GET calls for versions, documents and pages: sharing URLs, metadata lists, info and
 * index bodies, media, covers and single pages. Several calls have the tag as their only or last
 * argument with no default, so callers must supply it, while the cover calls default it to
 * RequestTag.Unset instead of Empty. Unparsed or binary content comes back as a raw ResponseBody.
 */
package api.auth

import app.remote.dto.CoverSize
import app.remote.dto.DocumentMetadataDTO
import app.remote.dto.VersionMetadataDTO
import auth2.RequestTag
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag
import remote.result.PageShareResult
import remote.result.PagesResult
import result2.Result

interface VersionApi {
    @GET("mobile/api/v1/pages/sharing")
    suspend fun getPageSharingUrl(
        @Query("versionId") versionId: Long,
        @Query("pageNumber") pageNumber: Int,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<PageShareResult>

    @GET("mobile/api/v1/versions/info")
    suspend fun getVersionInfo(
        @Tag requestTag: RequestTag
    ): Result<ResponseBody>

    @GET("mobile/api/v1/pages")
    suspend fun getPages(
        @Tag requestTag: RequestTag
    ): Result<PagesResult>

    /**
     * With encoded = true the ids string is inserted as given, so the caller must join and
     * percent-encode it; separators such as commas are not escaped.
     */
    @GET("mobile/api/v1/versions")
    suspend fun getVersions(
        @Query(value = "ids", encoded = true) ids: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<List<VersionMetadataDTO>>

    @GET("mobile/api/v1/versions/index")
    suspend fun getVersionIndex(
        @Tag requestTag: RequestTag
    ): Result<ResponseBody>

    @GET("mobile/api/v1/versions/media/{mediaId}")
    suspend fun getVersionMedia(
        @Path("mediaId") mediaId: Long,
        @Tag requestTag: RequestTag
    ): Result<ResponseBody>

    /**
     * Retrofit turns size into its query value through a string converter, by default its
     * toString().
     */
    @GET("mobile/api/v1/versions/{versionId}/cover")
    suspend fun getVersionCover(
        @Path("versionId") versionId: Long,
        @Query("size") size: CoverSize,
        @Tag requestTag: RequestTag = RequestTag.Unset
    ): Result<ResponseBody>

    @GET("mobile/api/v1/pages/{pageId}")
    suspend fun getPage(
        @Path("pageId") pageId: Long,
        @Tag requestTag: RequestTag
    ): Result<ResponseBody>

    /**
     * The same encoded ids rule as getVersions applies here.
     */
    @GET("mobile/api/v1/documents")
    suspend fun getDocuments(
        @Query(value = "ids", encoded = true) ids: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<List<DocumentMetadataDTO>>

    @GET("mobile/api/v1/documents/{documentId}/cover")
    suspend fun getDocumentCover(
        @Path("documentId") documentId: Long,
        @Query("size") size: CoverSize,
        @Tag requestTag: RequestTag = RequestTag.Unset
    ): Result<ResponseBody>
}
