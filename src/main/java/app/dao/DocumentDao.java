/*
 * Repository for documents that also sets each loaded document's cover path from media storage,
 * through a row initializer registered after the base setup. Besides the standard queries it
 * prepares category filters over the document_to_category link table, and lists or counts ids by
 * the need_update_cover and updated flags.
 */
package app.dao;

import app.reader.AppContext;
import app.reader.MediaStorage;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.model.Document;
import repository.DocumentRepository;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.List;

public class DocumentDao extends BaseDao<Document> implements DocumentRepository {

    private final EntityListQuery<Document> inCategory;
    private final EntityListQuery<Document> uncategorized;
    private final ColumnListQuery<Document, Long> allIds;
    private final ColumnListQuery<Document, Long> idsNeedingCoverUpdate;
    private final ColumnListQuery<Document, Long> idsNotUpdated;
    private final IntegerQuery<Document> countNotUpdated;

    public DocumentDao(AppContext appContext) {
        super(appContext, Document.class);
        // Registered after the base constructor has prepared its queries, yet stored on the
        // mapping object that those queries and the ones below all share.
        addRowMapper(new CoverPathLoader(appContext.getMediaStorage()));
        inCategory = selectQuery("SELECT {entity} FROM {table} JOIN document_to_category on " +
                "{table}.id=document_to_category.document_id WHERE document_to_category.category_id=?");
        // A document matches when the correlated count of its link rows is zero, that is, when it
        // belongs to no category.
        uncategorized = selectQuery("SELECT {entity} FROM {table} WHERE " +
                "(SELECT count(*) FROM document_to_category WHERE {table}.id=document_to_category.document_id)=0");
        allIds = selectIdsQuery("SELECT {id} FROM {table}");
        idsNeedingCoverUpdate = selectIdsQuery("SELECT {id} FROM {table} WHERE need_update_cover=true");
        idsNotUpdated = selectIdsQuery("SELECT {id} FROM {table} WHERE updated=false");
        countNotUpdated = countQuery("SELECT count({id}) FROM {table} WHERE updated=false");
    }

    @Override
    public List<Long> findIdsNeedingCoverUpdate() {
        return idsNeedingCoverUpdate.execute2();
    }

    @Override
    public boolean hasNotUpdated() {
        // True as soon as one row has updated=false; with no such rows the count is 0 and the
        // result is false.
        return countNotUpdated.execute2() > 0;
    }

    @Override
    public List<Long> findIdsNotUpdated() {
        return idsNotUpdated.execute2();
    }

    private final static class CoverPathLoader implements RowInitializer<Document> {

        private final MediaStorage storage;

        CoverPathLoader(MediaStorage storage) {
            this.storage = storage;
        }

        @Override
        public void initialize(Document document, ResultSet rs) throws IOException {
            // The path is derived from the document id alone, not from the result set; an
            // IOException from getCanonicalPath propagates to the caller of initialize.
            document.setCoverPath(storage.getCoverFile(document.getDocumentId()).getCanonicalPath());
        }
    }
}
