/*
 * Repository for embedded media plus the version_to_media link table that ties media rows to
 * document versions. The base constructor calls the overridden createTables and createIndexes,
 * which add the link table, with a unique (version_id, media_id) pair, and its indexes before the
 * fields here are set. Callers add or drop links per version, then find or delete media rows that
 * no link points to; deleting a version's links leaves its media rows in place until
 * deleteOrphaned removes them.
 */
package app.dao;

import app.reader.AppContext;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.RawQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.EmbeddedMedia;
import com.cyvotra.mylbw.model.EmbeddedMediaToVersion;
import repository.EmbeddedMediaRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of media repository
 */
public class EmbeddedMediaDao extends BaseDao<EmbeddedMedia> implements EmbeddedMediaRepository {

    private final EntityListQuery<EmbeddedMedia> mediaByVersion;
    private final RawQuery<EmbeddedMedia> versionMappings;
    private final UpdateQuery<EmbeddedMedia> insertMappingQuery;
    private final UpdateQuery<EmbeddedMedia> deleteMappingQuery;
    private final UpdateQuery<EmbeddedMedia> deleteMappingsForVersionQuery;
    private final UpdateQuery<EmbeddedMedia> markDownloaded;
    private final ColumnListQuery<EmbeddedMedia, Long> unmappedIdsForDocument;
    private final UpdateQuery<EmbeddedMedia> deleteOrphanedQuery;

    /**
     * Initializes media repository
     *
     * @param context where to find database and other resources
     */
    public EmbeddedMediaDao(AppContext context) {
        super(context, EmbeddedMedia.class);
        mediaByVersion = selectQuery("SELECT {entity} FROM {table} join version_to_media " +
                "ON {table}.id=version_to_media.media_id WHERE version_to_media.version_id=?");
        // Raw query: rows come back as column-name maps rather than entities and are converted in
        // findVersionMappings.
        versionMappings = selectRawQuery("SELECT * FROM version_to_media");
        insertMappingQuery = writeQuery("INSERT INTO version_to_media (version_id,media_id) VALUES (?,?)");
        deleteMappingQuery = writeQuery("DELETE FROM version_to_media WHERE version_id=? AND media_id=?");
        deleteMappingsForVersionQuery = writeQuery("DELETE FROM version_to_media WHERE version_to_media.version_id=?");
        markDownloaded = writeQuery("UPDATE {table} SET downloaded=true WHERE {id}=?");
        // Limited to one document, unlike deleteOrphanedQuery, which removes unlinked media of
        // every document.
        unmappedIdsForDocument = selectIdsQuery("SELECT {table}.{id} FROM {table} WHERE " +
                "{table}.document_id=? AND NOT EXISTS (SELECT null FROM version_to_media WHERE {table}.id=version_to_media.media_id)");
        deleteOrphanedQuery = writeQuery("DELETE FROM {table} WHERE NOT EXISTS (SELECT null FROM version_to_media WHERE version_to_media.media_id={table}.id)");
    }

    @Override
    public void deleteByVersion(long versionId) {
        // A version with no links changes nothing, and media still linked from another version are
        // not orphaned by this call.
        deleteMappingsForVersionQuery.execute2(versionId);
    }

    @Override
    public void addMapping(long versionId, long mediaId) {
        // The unique constraint on the pair makes a second call with the same ids fail instead of
        // adding a duplicate link.
        insertMappingQuery.execute2(versionId, mediaId);
    }

    @Override
    public List<Long> findUnmappedIds(long documentId) {
        return unmappedIdsForDocument.execute2(documentId);
    }

    @Override
    public List<EmbeddedMediaToVersion> findVersionMappings() {
        List<Map<String, Object>> results = versionMappings.execute2();
        List<EmbeddedMediaToVersion> mappings = new ArrayList<EmbeddedMediaToVersion>();
        for (int i = 0; i < results.size(); i++) {
            Map<String, Object> row = results.get(i);
            // Both columns are BIGINT, so the values are cast to Long and unboxed; a null in
            // either column would throw NullPointerException here.
            long mediaId = (Long) row.get("media_id");
            long versionId = (Long) row.get("version_id");
            mappings.add(new EmbeddedMediaToVersion(mediaId, versionId));
        }
        return mappings;
    }

    @Override
    protected void createTables() {
        super.createTables();
        // {table} and {scheme} are filled in by hand, so the text passed on already names
        // version_to_media and lists its columns instead of relying on the entity mapping.
        createTableQuery("version_to_media",
                "CREATE TABLE {table} ({scheme})"
                        .replace("{table}", "version_to_media")
                        .replace("{scheme}",
                                "version_id BIGINT, media_id BIGINT, " +
                                        "CONSTRAINT UC_VM_Mapping UNIQUE (version_id,media_id)"))
                .execute2();
    }

    @Override
    protected void createIndexes() {
        super.createIndexes();
        // The first index leads with version_id for lookups and deletes by version; the second
        // serves the media_id lookups in the NOT EXISTS subqueries.
        writeQuery("CREATE INDEX IF NOT EXISTS MEDIA_IDX ON version_to_media(version_id,media_id)").execute2();
        writeQuery("CREATE INDEX IF NOT EXISTS MEDIA_IDX2 ON version_to_media(media_id)").execute2();
    }

    @Override
    public void deleteOrphaned() {
        deleteOrphanedQuery.execute2();
    }
}
