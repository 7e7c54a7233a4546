/*
 * Declares the Retrofit suspend calls for annotation sync, attachments, folders, sharing,
 * subscriptions, transfer and export, each answered as a result2 Result. There are two ways to
 * sync: postAnnotations sends a JSON body the caller has already encoded, and sync sends a
 * multipart request with the attachment files. Attachment content is streamed one uuid at a time.
 * Every call except exportAnnotations defaults its tag to RequestTag.Empty, and exportAnnotations
 * needs the caller to pass a tag.
 */
package api.auth

import annotation.AnnotationAttachmentDto
import annotation.AnnotationDto
import annotation.AnnotationFolderDto
import annotation.AnnotationPlaceDTO
import annotation.request.AnnotationTransferRequestBody
import annotation.request.AnnotationsExportRequestBody
import auth2.RequestTag
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import remote.result.AnnotationFolderShareResult
import remote.result.AnnotationFolderSubscriptionInfoResult
import remote.result.AnnotationSyncResult
import remote.result.AnnotationVersionsResult
import request.AnnotationFolderShareRequestBody
import result2.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Tag

/**
 * Annotation sync and folder sharing. Batch reads take the uuids as one comma separated string.
 */
interface AnnotationApi {
    /**
     * body is the JSON already encoded by the caller (the sync request).
     */
    @POST("mobile/api/v1/annotations")
    suspend fun postAnnotations(
        @Body body: RequestBody,
        @Query("placedAnnotationTypes") supportedPlacedAnnotationTypes: List<String>,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<AnnotationSyncResult>

    /**
     * The JSON body and the attachment files in one multipart call; the indices in the body refer
     * to the order of the parts.
     */
    @Multipart
    @POST("mobile/api/v1/annotations/sync")
    suspend fun sync(
        @Part("body") body: RequestBody,
        @Part attachments: List<MultipartBody.Part>,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<AnnotationSyncResult>

    /**
     * The personal annotations version and the version of every folder the reader sees.
     */
    @GET("mobile/api/v1/annotations/versions")
    suspend fun fetchFolderVersions(
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<AnnotationVersionsResult>

    /**
     * encoded = true tells Retrofit not to percent-encode the value, so the comma-joined uuids go
     * into the URL exactly as given. The caller must therefore pass them already URL-safe.
     */
    @GET("mobile/api/v1/annotations/batch")
    suspend fun getBatchAnnotations(
        @Query(value = "uuids", encoded = true) uuids: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<List<AnnotationDto>>

    /**
     * Uses the same uuids query as the batch read, although the parameter is named uaUuid. It
     * returns place records, not the annotations themselves.
     */
    @GET("mobile/api/v1/annotations/places")
    suspend fun getBatchAnnotationsPlaces(
        @Query(value = "uuids", encoded = true) uaUuid: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<List<AnnotationPlaceDTO>>

    /**
     * Returns attachment metadata for many uuids at once. The content of each attachment comes
     * from downloadAttachment.
     */
    @GET("mobile/api/v1/annotations/attachments")
    suspend fun fetchAttachments(
        @Query(value = "uuids", encoded = true) uuids: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<List<AnnotationAttachmentDto>>

    @Streaming
    @GET("mobile/api/v1/annotations/attachments/{uuid}/content")
    suspend fun downloadAttachment(
        @Path("uuid") uuid: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Returns folder details for a comma-joined, pre-encoded uuid list, like the batch reads
     * above.
     */
    @GET("mobile/api/v1/annotations/folders")
    suspend fun fetchFolders(
        @Query(value = "uuids", encoded = true) uuids: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<List<AnnotationFolderDto>>

    /**
     * POST sends the share request for a folder. shareContentRaw reads the same path with GET and
     * unsubscribeFolder removes the share with DELETE, and all three are keyed by the folder uuid.
     */
    @POST("mobile/api/v1/annotations/folders/{uuid}/share")
    suspend fun shareFolder(
        @Path("uuid") folderUuid: String,
        @Body request: AnnotationFolderShareRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<AnnotationFolderShareResult>

    /**
     * Returns the same result type as shareFolder, so a caller can read a share's state without
     * sending a request body.
     */
    @GET("mobile/api/v1/annotations/folders/{uuid}/share")
    suspend fun shareContentRaw(
        @Path("uuid") folderUuid: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<AnnotationFolderShareResult>

    /**
     * Stops sharing a folder of one's own.
     */
    @DELETE("mobile/api/v1/annotations/folders/{uuid}/share")
    suspend fun unsubscribeFolder(
        @Path("uuid") folderUuid: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * name is the share name another reader passed on.
     */
    @GET("mobile/api/v1/annotations/subscriptions/info")
    suspend fun getFolderSubscriptionData(
        @Query("name") name: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<AnnotationFolderSubscriptionInfoResult>

    /**
     * PUT on a subscription uuid joins a shared folder, and unsubscribe sends DELETE to the same
     * path to leave it.
     */
    @PUT("mobile/api/v1/annotations/subscriptions/{uuid}")
    suspend fun subscribeForAnnotationsFolder(
        @Path("uuid") folderUuid: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Leaves a folder someone else shares.
     */
    @DELETE("mobile/api/v1/annotations/subscriptions/{uuid}")
    suspend fun unsubscribe(
        @Path("uuid") folderUuid: String,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Answered with a raw ResponseBody, not a parsed result type.
     */
    @POST("mobile/api/v1/annotations/transfer")
    suspend fun transferAnnotations(
        @Body body: AnnotationTransferRequestBody,
        @Tag requestTag: RequestTag = RequestTag.Empty
    ): Result<ResponseBody>

    /**
     * Mails the annotations of a version; the version token proves access to it.
     */
    @POST("mobile/api/v1/annotations/export")
    suspend fun exportAnnotations(
        @Body body: AnnotationsExportRequestBody,
        @Tag tag: RequestTag
    ): Result<ResponseBody>
}
