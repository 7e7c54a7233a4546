/*
 * Room data access for annotations and the rows tied to them: their folder links, places and
 * attachments, and the folders themselves. Plain suspend methods read, insert, update and delete
 * rows by uuid or by sync state. The default methods run several of these inside one transaction,
 * always writing the annotation row before the links or place that carry its uuid. Annotations,
 * places and folder links are inserted with IGNORE, while attachments and folders use REPLACE. The
 * Flow queries feed display and mostly drop rows in the Deleted state, while the count queries
 * count every row that is not UpToDate.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationFolderEntity
import annotation.entity.AnnotationKind
import annotation.entity.AnnotationPlaceEntity
import annotation.entity.AnnotationToAnnotationFolderEntity
import annotation.entity.AnnotationWithFoldersEntity
import annotation.entity.PlacedAnnotationEntity
import annotation.entity.PlacedAnnotationWithAllAttachmentsEntity
import app.annotation.SyncState
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation; each Flow query runs again and emits again whenever a table
 * it reads changes.
 */
@Dao
interface AnnotationsDao {

    companion object MarkupStyles {
        /**
         * Default kinds for getRegularAnnotationsWithAttachments and
         * getRegularAnnotationsFromPage; bookmarks and graphic annotations are not in it, so those
         * queries return them only if a caller passes other kinds.
         */
        val markupStyles = listOf(AnnotationKind.MARKED, AnnotationKind.STRIKETHROUGH, AnnotationKind.UNDERLINE)
    }

    // region Annotation -> Base

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAnnotations(annotations: Array<AnnotationEntity>)

    /**
     * Matches rows by primary key; an annotation not yet stored is skipped, not inserted.
     */
    @Update
    suspend fun updateAnnotations(annotations: Array<AnnotationEntity>)

    /**
     * Returns annotations in every sync state, Deleted included.
     */
    @Transaction
    @Query("SELECT * FROM Annotation")
    suspend fun getAllAnnotations(): List<AnnotationEntity>

    /**
     * The default asks for uuids in the Deleted state; passing any other SyncState lists that
     * state instead.
     */
    @Query("SELECT uuid FROM Annotation WHERE annotationSyncState == :syncState")
    suspend fun getDeletedAnnotationsUuids(syncState: SyncState = SyncState.Deleted): List<String>

    /**
     * Unknown uuids are simply absent from the result, and no order is set, so the list need not
     * follow the array.
     */
    @Query("SELECT * FROM Annotation WHERE uuid IN (:uuids)")
    suspend fun getAnnotationsByUuids(uuids: Array<String>): List<AnnotationEntity>

    /**
     * An empty array deletes nothing.
     */
    @Query("DELETE FROM Annotation WHERE uuid IN (:uuids)")
    suspend fun deleteAnnotationsByUuids(uuids: Array<String>)

    // region Annotation -> Folder

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAnnotationRelations(vararg relations: AnnotationToAnnotationFolderEntity)

    /**
     * Removes every folder link of one annotation; the two transactions below call it before
     * inserting the new set of links.
     */
    @Query("DELETE FROM AnnotationToAnnotationFolderWithFolders WHERE annotationUuid == :annotationUuid")
    suspend fun deleteFolderRelationsForAnnotation(annotationUuid: String)

    /**
     * The annotations filed in this folder and in no other one.
     */
    @Query(
        "SELECT annotationUuid FROM AnnotationToAnnotationFolderWithFolders WHERE folderUuid == :folderUuid" +
                " AND annotationUuid IN (SELECT annotationUuid FROM AnnotationToAnnotationFolderWithFolders" +
                " GROUP BY annotationUuid HAVING COUNT(folderUuid) = 1)"
    )
    /**
     * Worked case: annotation A is linked to folders F and G, and B only to F; for F the inner
     * query keeps only B (A's group count is 2), so the result is [B].
     */
    suspend fun getAnnotationUuidsInFolder(folderUuid: String): List<String>

    @Transaction
    suspend fun reassignAnnotationFolders(annotation: AnnotationEntity, folderUuids: List<String>) {
        // IGNORE leaves an annotation that is already stored unchanged, so for an existing row
        // only its folder links follow the call.
        insertAnnotations(arrayOf(annotation))
        // Dropping the old links first makes the list the full new set: links to [F, G] followed
        // by a call with [G] leave only G.
        deleteFolderRelationsForAnnotation(annotation.uuid)
        // An empty folderUuids list leaves the annotation with no folder links.
        insertAnnotationRelations(*folderUuids.map { AnnotationToAnnotationFolderEntity(annotation.uuid, it) }
            .toTypedArray())
    }

    @Transaction
    suspend fun insertAnnotationAndItsFolderRelations(
        annotation: AnnotationEntity,
        folderUuids: List<String>
    ) {
        // This only updates, so an annotation not yet stored is not written, yet its links below
        // are still replaced.
        updateAnnotations(
            arrayOf(annotation)
        )
        deleteFolderRelationsForAnnotation(annotation.uuid)
        insertAnnotationRelations(
            *folderUuids.map { folderUuid ->
                AnnotationToAnnotationFolderEntity(annotation.uuid, folderUuid)
            }.toTypedArray()
        )
    }

    // endregion

    // endregion

    // region Annotation -> Tag

    @Query("SELECT * FROM AnnotationWithFoldersEntity WHERE annotationEntity_annotationSyncState == :syncState")
    suspend fun getTagsBySyncState(syncState: SyncState): List<AnnotationWithFoldersEntity>

    /**
     * Deletes rows from the Annotation table, the same statement as deleteAnnotationsByUuids.
     */
    @Query("DELETE FROM Annotation Where uuid IN(:uuids)")
    suspend fun deleteTagsByUuids(uuids: Array<String>)

    // endregion

    // region Annotation -> Places
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAnnotationPlaces(places: Array<AnnotationPlaceEntity>)

    /**
     * Every stored place of one annotation, in any sync state.
     */
    @Query("SELECT * FROM AnnotationPlace WHERE annotationUuid == :annotationUuid")
    suspend fun getPlacesForAnnotation(annotationUuid: String): List<AnnotationPlaceEntity>

    /**
     * Returns full rows; getDeletedAnnotationPlacesUuids filters on the same column but returns
     * only uuids.
     */
    @Query("SELECT * FROM AnnotationPlace WHERE annotationPlaceState == :state")
    suspend fun getPlacesBySyncState(state: SyncState): List<AnnotationPlaceEntity>

    @Query("SELECT uuid FROM AnnotationPlace WHERE annotationPlaceState == :state")
    suspend fun getDeletedAnnotationPlacesUuids(state: SyncState = SyncState.Deleted): List<String>

    @Query("SELECT * FROM AnnotationPlace")
    suspend fun getAllPlaces(): List<AnnotationPlaceEntity>

    /**
     * Runs as one transaction: the annotation insert, the new folder link and the insert of the
     * place either all apply or none do.
     */
    @Transaction
    suspend fun insertAnnotationWithPlace(
        annotation: AnnotationEntity,
        place: AnnotationPlaceEntity,
        folderId: String
    ) {
        // Written first, before the folder link and the place that carry its uuid; IGNORE keeps an
        // existing annotation as it is.
        insertAnnotations(
            arrayOf(annotation)
        )
        // A link that already exists is skipped; links to other folders stay in place, unlike in
        // the two reassigning methods above.
        insertAnnotationRelations(
            AnnotationToAnnotationFolderEntity(
                annotation.uuid,
                folderId
            )
        )
        // IGNORE also applies here, so a place whose key is already stored is left unchanged.
        insertAnnotationPlaces(
            arrayOf(place)
        )
    }

    /**
     * Matches by primary key; places not yet stored are skipped.
     */
    @Update
    suspend fun updatePlaces(places: Array<AnnotationPlaceEntity>)


    // endregion

    // region Attachment

    @Query("SELECT * FROM AnnotationAttachment")
    suspend fun getAllAttachments(): List<AnnotationAttachmentEntity>

    /**
     * Filters on the attachment's own state, not on its annotation's.
     */
    @Query("SELECT * FROM AnnotationAttachment WHERE attachmentSyncState == :syncState")
    suspend fun getAttachmentsBySyncState(syncState: SyncState): List<AnnotationAttachmentEntity>

    /**
     * An empty array deletes nothing.
     */
    @Query("DELETE FROM AnnotationAttachment WHERE uuid IN (:uuids)")
    suspend fun deleteAttachmentsByUuids(uuids: Array<String>)

    /**
     * With REPLACE, an attachment whose key is already stored overwrites that row, unlike the
     * IGNORE used for annotations and places.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachments(attachments: Array<AnnotationAttachmentEntity>)

    @Query("SELECT uuid FROM AnnotationAttachment WHERE attachmentSyncState == :syncState")
    suspend fun getDeletedAnnotationAttachmentsUuids(syncState: SyncState = SyncState.Deleted): List<String>

    /**
     * REPLACE governs a constraint clash raised by the update; rows not yet stored are skipped.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateAttachments(attachments: Array<AnnotationAttachmentEntity>)

    /**
     * Includes attachments in the Deleted state; getDisplayedAnnotationAttachments is the variant
     * that drops them.
     */
    @Query("SELECT * FROM AnnotationAttachment WHERE annotationUuid = :uuid")
    fun getAttachmentsForAnnotation(uuid: String): Flow<List<AnnotationAttachmentEntity>>

    // endregion

    // region Folder

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFolders(folders: Array<AnnotationFolderEntity>)

    @Query("SELECT * FROM AnnotationFolder WHERE annotationFolderSyncState == :syncState")
    suspend fun getFoldersBySyncState(syncState: SyncState): List<AnnotationFolderEntity>

    @Query(
        "DELETE" +
                "  FROM  AnnotationFolder " +
                " WHERE  uuid IN (:uuids) "
    )
    /**
     * An empty array deletes nothing.
     */
    suspend fun deleteFoldersByUuids(uuids: Array<String>)

    @Query("SELECT * FROM AnnotationFolder")
    suspend fun getAllFolders(): List<AnnotationFolderEntity>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateFolders(folders: Array<AnnotationFolderEntity>)

    @Query(
        "SELECT * " +
                "  FROM AnnotationFolder" +
                " WHERE uuid = :uuid"
    )
    /**
     * Emits again whenever the AnnotationFolder table changes, not only when this folder changes.
     */
    fun getFolderByUuid(uuid: String): Flow<AnnotationFolderEntity>

    @Query("SELECT uuid FROM AnnotationFolder WHERE annotationFolderSyncState == :syncState")
    suspend fun getDeletedAnnotationFolderUuids(syncState: SyncState = SyncState.Deleted): List<String>

    // endregion

    // region Other

    /**
     * Empties the annotation store: every annotation (its places, attachments and folder links
     * go with it through the cascading foreign keys) and every folder.
     */
    @Transaction
    suspend fun deleteAll() {
        // Reads every annotation uuid and deletes them; both steps share the transaction, so the
        // delete acts on the rows that were read.
        deleteAnnotationsByUuids(getAllAnnotations().map { it.uuid }.toTypedArray())
        // Folders are deleted after annotations; on empty tables both arrays are empty and nothing
        // is deleted.
        deleteFoldersByUuids(getAllFolders().map { it.uuid }.toTypedArray())
    }

    /**
     * The UpToDate state keeps this folder out of getNonSyncedAnnotationFoldersCount, which counts
     * only rows that are not UpToDate.
     */
    @Transaction
    suspend fun addPersonalFolder() {
        // The uuid "personal" marks the folder as personal (AnnotationFolderEntity.isPersonal).
        // REPLACE overwrites a row only when that key collides.
        insertFolders(
            arrayOf(
                AnnotationFolderEntity(
                    uuid = "personal",
                    title = "personal",
                    isOwned = true,
                    isShared = false,
                    shareName = null,
                    version = 0L,
                    syncState = SyncState.UpToDate
                )
            )
        )
    }

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM PlacedAnnotationWithAllAttachments" +
                " WHERE placedAnnotationEntity_versionId = :versionId" +
                "   AND placedAnnotationEntity_page = :page" +
                "   AND placedAnnotationEntity_kind = :kind"
    )
    /**
     * No sync-state filter here, so graphic annotations in the Deleted state are returned too.
     */
    fun getAllGraphicAnnotationForPage(
        versionId: DocumentVersionId,
        page: Int,
        kind: AnnotationKind = AnnotationKind.GRAPHIC
    ): Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>

    @Transaction
    @Query(
        "SELECT *" +
                "  FROM PlacedAnnotationWithAllAttachments" +
                " WHERE placedAnnotationEntity_versionId = :versionId" +
                "   AND placedAnnotationEntity_page = :page" +
                "   AND placedAnnotationEntity_kind = :kind"
    )
    /**
     * Same query as above but for one row; when several rows match, Room maps only the first.
     */
    fun getBaseGraphicAnnotationForPage(
        versionId: DocumentVersionId,
        page: Int,
        kind: AnnotationKind = AnnotationKind.GRAPHIC,
    ): Flow<PlacedAnnotationWithAllAttachmentsEntity>

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM PlacedAnnotation" +
                " WHERE versionId = :versionId" +
                "   AND uuid= :uuid"
    )
    /**
     * Filters on versionId and uuid only; no page condition is applied.
     */
    fun getAnnotationByPageAndUuid(
        versionId: DocumentVersionId,
        uuid: String
    ): Flow<PlacedAnnotationEntity>

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM PlacedAnnotationWithAllAttachments" +
                " WHERE placedAnnotationEntity_versionId = :versionId" +
                "   AND placedAnnotationEntity_kind = :kind" +
                "   AND placedAnnotationEntity_page = :page" +
                "   AND placedAnnotationEntity_annotationSyncState <> :syncState" +
                " ORDER BY placedAnnotationEntity_offset DESC"
    )
    /**
     * Drops Deleted rows and sorts by offset, highest first: offsets 10, 40 and 25 come out as 40,
     * 25, 10.
     */
    fun getBookmarkAnnotationFromPage(
        versionId: DocumentVersionId,
        page: Int,
        kind: AnnotationKind = AnnotationKind.BOOKMARK,
        syncState: SyncState = SyncState.Deleted
    ): Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>

    /**
     * Filters by versionId only, so annotations on every page of that version are returned.
     */
    @Query("SELECT * FROM Annotation WHERE versionId = :versionId ")
    suspend fun getAnnotationsByPage(versionId: DocumentVersionId): List<AnnotationEntity>

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM PlacedAnnotationWithAllAttachments" +
                " WHERE placedAnnotationEntity_versionId == :versionId" +
                "   AND placedAnnotationEntity_kind IN (:kinds)" +
                "   AND placedAnnotationEntity_annotationSyncState <> :syncState"
    )
    /**
     * Covers all pages of the version; an empty kinds list turns IN () into a match on nothing.
     */
    fun getRegularAnnotationsWithAttachments(
        versionId: DocumentVersionId,
        kinds: List<AnnotationKind> = MarkupStyles.markupStyles,
        syncState: SyncState = SyncState.Deleted
    ): Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM PlacedAnnotation " +
                " WHERE versionId = :versionId " +
                "   AND page = :page " +
                "   AND kind IN (:kinds) " +
                "   AND annotationSyncState <> :syncState"
    )
    /**
     * Reads PlacedAnnotation, whose columns carry no prefix, so the rows come back without
     * attachments.
     */
    fun getRegularAnnotationsFromPage(
        versionId: DocumentVersionId,
        page: Int,
        kinds: List<AnnotationKind> = MarkupStyles.markupStyles,
        syncState: SyncState = SyncState.Deleted
    ): Flow<List<PlacedAnnotationEntity>>

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM PlacedAnnotationWithAllAttachments" +
                " WHERE placedAnnotationEntity_versionId == :versionId" +
                "   AND placedAnnotationEntity_kind == :kind" +
                "   AND placedAnnotationEntity_annotationSyncState <> :syncState"
    )
    /**
     * Like getBookmarkAnnotationFromPage but across all pages and with no ORDER BY, so the row
     * order is not fixed.
     */
    fun getBookmarkAnnotationForVersion(
        versionId: DocumentVersionId,
        kind: AnnotationKind = AnnotationKind.BOOKMARK,
        syncState: SyncState = SyncState.Deleted
    ): Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM AnnotationAttachment" +
                " WHERE annotationUuid == :uuid" +
                "   AND attachmentSyncState <> :syncState "
    )
    /**
     * Drops attachments in the Deleted state, judged by the attachment's own state.
     */
    fun getDisplayedAnnotationAttachments(
        uuid: String,
        syncState: SyncState = SyncState.Deleted
    ): Flow<List<AnnotationAttachmentEntity>>

    @Transaction
    @Query(
        "SELECT * " +
                "  FROM AnnotationFolder" +
                " WHERE annotationFolderSyncState <> :syncState "
    )
    fun getDisplayedAnnotationFolders(
        syncState: SyncState = SyncState.Deleted
    ): Flow<List<AnnotationFolderEntity>>

    @Transaction
    @Query(
        "SELECT COUNT(placedAnnotationEntity_uuid) " +
                "  FROM PlacedAnnotationWithAllAttachments" +
                " WHERE placedAnnotationEntity_annotationSyncState <> :syncState"
    )
    /**
     * The default UpToDate makes this count rows in every other state, Deleted included: rows in
     * the states UpToDate, Deleted and Deleted give 2.
     */
    fun getNonSyncedAnnotationsCount(
        syncState: SyncState = SyncState.UpToDate
    ): Flow<Int>

    @Transaction
    @Query(
        "SELECT COUNT(annotationAttachmentEntity_uuid)" +
                "  FROM AnnotationWithAttachments" +
                " WHERE annotation_annotationSyncState <> :syncState"
    )
    /**
     * The filter is on the annotation's state, not the attachment's; COUNT of a column skips rows
     * where that column is NULL.
     */
    fun getNonSyncedAnnotationAttachmentsCount(
        syncState: SyncState = SyncState.UpToDate,
    ): Flow<Int>

    @Transaction
    @Query(
        "SELECT COUNT(uuid) " +
                "  FROM AnnotationFolder" +
                " WHERE annotationFolderSyncState <> :syncState"
    )
    fun getNonSyncedAnnotationFoldersCount(
        syncState: SyncState = SyncState.UpToDate,
    ): Flow<Int>

    @Transaction
    @Query(
        "SELECT COUNT(placedAnnotationEntity_uuid) " +
                "  FROM PlacedAnnotationWithAllAttachments " +
                " WHERE annotationPlaceEntity_annotationPlaceState <> :syncState "
    )
    /**
     * Counts by the place's state rather than the annotation's, so a synced annotation with an
     * unsynced place still counts.
     */
    fun getNonSyncedAnnotationPlacesCount(
        syncState: SyncState = SyncState.UpToDate
    ): Flow<Int>

    // endregion
}
