/*
 * Repository for annotation content rows, built on the shared base DAO. The constructor prepares a
 * fixed set of SQL queries once, and each public method runs one of them and returns its result
 * unchanged. The finders split rows by their sync flags (is_new, modified, deleted, need_update,
 * downloaded), so callers can fetch new rows, changed existing rows, deletions and media still to
 * download separately. countDirty reports how many rows carry any pending change.
 */
package app.dao;

import app.reader.AppContext;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.AnnotationContent;
import com.cyvotra.mylbw.model.MimeType;
import repository.AnnotationRepository;
import util.Joiner;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Annotation content Repository.
 */
public class AnnotationDao extends BaseDao<AnnotationContent> implements AnnotationRepository {

    private final EntityListQuery<AnnotationContent> newItems;
    private final EntityListQuery<AnnotationContent> annotationsByVersion;

    private final ColumnListQuery<AnnotationContent, String> needUpdateUuids;
    private final ColumnListQuery<AnnotationContent, String> deletedUuids;
    private final ColumnListQuery<AnnotationContent, String> notDownloadedUuids;
    private final EntityListQuery<AnnotationContent> modifiedExisting;
    private final EntityListQuery<AnnotationContent> binaryContent;
    private final EntityListQuery<AnnotationContent> byAnnotationUuid;
    private final UpdateQuery<AnnotationContent> deleteByUuid;
    private final UpdateQuery<AnnotationContent> markDeleted;
    private final UpdateQuery<AnnotationContent> updateMimeType;
    private final UpdateQuery<AnnotationContent> markDownloaded;
    private final IntegerQuery<AnnotationContent> countDirty;
    private final UpdateQuery<AnnotationContent> markDeletedForAnnotations;
    private final UpdateQuery<AnnotationContent> deleteForAnnotations;
    private final UpdateQuery<AnnotationContent> deleteByAnnotationUuids;

    /**
     * Initializes Annotation content Repository
     *
     * @param context Application context
     */
    public AnnotationDao(AppContext context) {
        // The base constructor runs first and builds the standard queries, the table and its
        // indexes, so the schema exists before the queries below are prepared; any override it
        // calls cannot use these fields, which are still null at that point.
        super(context, AnnotationContent.class);
        newItems = selectQuery("SELECT {entity} FROM {table} WHERE  is_new=true ");
        annotationsByVersion = selectQuery("SELECT {table.entity}  FROM {table} JOIN place  ON {table}.annotation_uuid=place.annotation_uuid WHERE place.version_id=?");
        needUpdateUuids = selectIdsQuery("SELECT uuid FROM {table} WHERE  need_update=true ");
        deletedUuids = selectIdsQuery("SELECT uuid FROM {table} WHERE  deleted=true ");
        // The media type ids are written into the SQL text once, at construction, joined with
        // commas into the IN list, so only content types whose enum entry reports media are
        // matched.
        notDownloadedUuids = selectIdsQuery("SELECT uuid FROM {table} WHERE  type in (" + Joiner.join(",", mediaContentTypeIds()) + ") AND downloaded=false ");
        modifiedExisting = selectQuery("SELECT {entity} FROM {table} WHERE is_new=false  AND modified=true ");
        // Selects media-type rows whose stored MIME type equals the octet-stream database value;
        // that value is inlined into the SQL text, like the type ids.
        binaryContent = selectQuery("SELECT {entity} FROM {table} WHERE mime_type=" + MimeType.OCTET_STREAM.getDbValue() +
                " AND type IN (" + Joiner.join(",", mediaContentTypeIds()) + ")");
        byAnnotationUuid = selectQuery("SELECT {entity} FROM {table} WHERE  annotation_uuid=? ");
        deleteByUuid = writeQuery("DELETE FROM {table} WHERE  uuid=? ");
        markDeleted = writeQuery("UPDATE {table} SET deleted=true  WHERE uuid=?");
        updateMimeType = writeQuery("UPDATE {table} SET mime_type=?  WHERE uuid=?");
        markDownloaded = writeQuery("UPDATE {table} SET downloaded=true  WHERE uuid=?");
        // A row with several of these flags set is counted once, because the flags are combined
        // with OR in a single WHERE clause.
        countDirty = countQuery("SELECT count(*) FROM {table} WHERE modified=true OR deleted=true OR is_new=true ");
        // {in_args} stands for a list of uuids whose length varies per call, and the EXISTS
        // subquery limits the change to content whose parent annotation is new or unmodified.
        markDeletedForAnnotations = writeQuery("UPDATE {table} SET deleted=true  WHERE EXISTS (SELECT NULL FROM annotation WHERE {table}.annotation_uuid=annotation.uuid " +
                "AND (annotation.is_new=true OR annotation.modified=false) AND uuid in ({in_args}) )");
        deleteForAnnotations = writeQuery("DELETE FROM {table} WHERE EXISTS (SELECT NULL FROM annotation WHERE {table}.annotation_uuid=annotation.uuid " +
                "AND (annotation.is_new=true OR annotation.modified=false) AND uuid in ({in_args}) )");
        deleteByAnnotationUuids = writeQuery("DELETE FROM {table} WHERE annotation_uuid in ({in_args})");
    }

    /**
     * Walks every ContentType in enum order and keeps the database value of each one whose
     * hasMedia() is true; the result is empty if no type has media.
     */
    private static List<Integer> mediaContentTypeIds() {
        final List<Integer> typeIds = new ArrayList<Integer>();
        for (AnnotationContent.ContentType type : AnnotationContent.ContentType.values()) {
            if (type.hasMedia()) {
                typeIds.add(type.getDbValue());
            }
        }
        return typeIds;
    }

    @Override
    public List<AnnotationContent> findBinaryContent() {
        return binaryContent.execute2();
    }

    @Override
    public List<AnnotationContent> findNew() {
        return newItems.execute2();
    }

    @Override
    public List<String> findNotDownloadedUuids() {
        return notDownloadedUuids.execute2();
    }

    @Override
    public int countDirty() {
        return countDirty.execute2();
    }

    @Override
    public List<String> findDeletedUuids() {
        return deletedUuids.execute2();
    }

    @Override
    public List<String> findNeedUpdateUuids() {
        return needUpdateUuids.execute2();
    }

    @Override
    public void deleteByUuid(String uuid) {
        deleteByUuid.execute2(uuid);
    }

    @Override
    public List<AnnotationContent> findModified() {
        // Returns only rows that already existed (is_new=false) and were changed, so its results
        // never overlap with findNew.
        return modifiedExisting.execute2();
    }
}
