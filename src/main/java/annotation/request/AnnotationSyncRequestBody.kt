/*
 * Describes the JSON body of an annotation sync request: the version ids it applies to plus, for
 * annotation folders, annotations, places and attachments, a list of deleted identifiers, a list
 * of modified entries and a list of new entries.
 */
package annotation.request

import kotlinx.serialization.SerialName
import request.AnnotationFolderSyncDTO
import request.AnnotationSyncDTO
import kotlinx.serialization.Serializable

/**
 * Only versionIds has to appear in the JSON; any other absent key decodes to an empty list.
 * SerialName fixes the wire keys, so folders travel as Groups and attachments as Contents;
 * renaming those properties leaves the JSON unchanged, while renaming versionIds,
 * modifiedAnnotations or newAnnotations changes its keys.
 */
@Serializable
data class AnnotationSyncRequestBody(
    val versionIds: List<Long>,

    @SerialName("deletedGroups")
    val deletedAnnotationFoldersUuids: List<String> = listOf(),
    @SerialName("modifiedGroups")
    val modifiedAnnotationFolders: List<AnnotationFolderSyncDTO> = listOf(),
    @SerialName("newGroups")
    val newAnnotationFolders: List<AnnotationFolderSyncDTO> = listOf(),

    @SerialName("deletedAnnotations")
    val deletedAnnotationsUuids: List<String> = listOf(),
    val modifiedAnnotations: List<AnnotationSyncDTO> = listOf(),
    val newAnnotations: List<AnnotationSyncDTO> = listOf(),

    @SerialName("deletedPlaces")
    val deletedPlacesUuids: List<String> = listOf(),
    @SerialName("modifiedPlaces")
    val modifiedAnnotationPlaces: List<ModifiedAnnotationPlaceDTO> = listOf(),
    @SerialName("newPlaces")
    val newAnnotationPlaces: List<NewAnnotationPlaceDTO> = listOf(),

    @SerialName("deletedContents")
    val deletedAnnotationAttachments: List<String> = listOf(),
    @SerialName("modifiedContents")
    val modifiedAnnotationAttachments: List<ModifiedAnnotationAttachmentDTO> = listOf(),
    @SerialName("newContents")
    val newAnnotationAttachments: List<NewAnnotationAttachmentDTO> = listOf()

)
