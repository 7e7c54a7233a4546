/*
 * Declares the media library calls of a version and, in the companion, the URL builders for file
 * content fetched outside Retrofit. Folder teasers and file metadata are looked up by numeric id,
 * and getFileId looks up an id by cache key. Each call takes the caller's tag.
 */
package api.auth

import annotation.request.MediaLibrarySearchRequestBody
import app.remote.dto.MediaLibrarySearchResultDTO
import auth2.RequestTag
import remote.result.MediaFileIdResponse
import remote.result.MediaFileResponse
import remote.result.MediaFolderTeaserResponse
import remote.result.TreeExistsResponse
import remote.result.TreeResponse
import result2.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

/**
 * Media library of a version. Every call needs the version token, so the tag has no default.
 * Files themselves are fetched outside Retrofit (DownloadManager, image loader), from the URLs the
 * companion builds against the same server root (ending in "/", like the base URL).
 */
interface MediaApi {
    @GET("mobile/api/v1/media/tree")
    suspend fun getTree(
        @Tag requestTag: RequestTag
    ): Result<TreeResponse>

    @GET("mobile/api/v1/media/tree/exists")
    suspend fun getTreeExists(
        @Tag requestTag: RequestTag
    ): Result<TreeExistsResponse>

    @GET("mobile/api/v1/media/folders/{folderId}/teaser")
    suspend fun getFolderTeaser(
        @Path("folderId") folderId: Long,
        @Tag requestTag: RequestTag
    ): Result<MediaFolderTeaserResponse>

    /**
     * ids is a comma separated list of file ids.
     */
    @GET("mobile/api/v1/media/files")
    suspend fun getFileMetadata(
        @Query("ids") ids: String,
        @Tag requestTag: RequestTag
    ): Result<List<MediaFileResponse>>

    /**
     * cacheKey goes out as a normal query parameter, so Retrofit encodes it, unlike the annotation
     * uuid lists.
     */
    @GET("mobile/api/v1/media/files/id")
    suspend fun getFileId(
        @Query("cacheKey") cacheKey: String,
        @Tag requestTag: RequestTag
    ): Result<MediaFileIdResponse>

    /**
     * Search is a POST with a request body, and it returns DTOs rather than the response types
     * used above.
     */
    @POST("mobile/api/v1/media/search")
    suspend fun searchMediaLibrary(
        @Body request: MediaLibrarySearchRequestBody,
        @Tag requestTag: RequestTag
    ): Result<List<MediaLibrarySearchResultDTO>>

    /**
     * The builders only concatenate strings. With apiRoot "r/" and file id 7, buildFileUrl gives
     * "r/mobile/api/v1/media/files/7" and buildDownloadUrl appends "/download". A root without the
     * trailing slash would glue the path onto its last segment.
     */
    companion object {
        // Same path as getFileMetadata, so file URLs and metadata calls stay on one route.
        private const val FILES = "mobile/api/v1/media/files"

        /**
         * The file's content, as shown in the reader.
         */
        fun buildFileUrl(apiRoot: String, fileId: Long): String = "$apiRoot$FILES/$fileId"

        /**
         * The file's content as an attachment, for DownloadManager.
         */
        fun buildDownloadUrl(apiRoot: String, fileId: Long): String =
            "$apiRoot$FILES/$fileId/download"

        /**
         * A small preview image of the file, for lists.
         */
        fun mediaUrl(apiRoot: String, fileId: Long): String = "$apiRoot$FILES/$fileId/preview"
    }
}
