/*
 * Persists Page entities and finds pages that no page_position row references, either for one
 * document or across the whole table for deletion. The queries join pages to page_position by page
 * id and filter on version ids.
 */
package app.dao;

import app.reader.AppContext;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.Page;
import repository.PageRepository;

import java.util.List;

public class PageDao extends BaseDao<Page> implements PageRepository {


    /**
     * Lists in ascending order the positions in the first bound version whose page does not appear
     * in the second bound version.
     */
    private final ColumnListQuery<Page, Integer> pendingPositions =
            selectIdsQuery("SELECT position FROM page_position WHERE  version_id=? AND  page_id not in (SELECT  page_id FROM page_position WHERE  version_id=?) ORDER BY position");

    /**
     * Counts rows at a given position in one version whose page is absent from another version.
     * Parameters are bound in the order position, version, other version.
     */
    private final IntegerQuery<Page> countPendingPosition =
            countQuery("SELECT count(*) FROM page_position WHERE  position=? AND  version_id=? AND  page_id not in (SELECT  page_id FROM page_position WHERE  version_id=?)");

    private final ColumnListQuery<Page, Integer> pendingPositionsCopy =
            selectIdsQuery("SELECT position FROM page_position WHERE  version_id=? AND  page_id not in (SELECT  page_id FROM page_position WHERE  version_id=?) ORDER BY position");

    private final IntegerQuery<Page> countPendingPositionCopy =
            countQuery("SELECT count(*) FROM page_position WHERE  position=? AND  version_id=? AND  page_id not in (SELECT  page_id FROM page_position WHERE  version_id=?)");


    private final UpdateQuery<Page> markDownloadedStatement = writeQuery("UPDATE {table} SET downloaded=true WHERE {id}=?");

    /**
     * Deletes every page that no page_position row points at, whatever document it belongs to.
     */
    private final UpdateQuery<Page> deleteOrphanPagesStatement =
            writeQuery("DELETE FROM {table} WHERE NOT EXISTS (SELECT null FROM page_position WHERE page_position.page_id={table}.id)");

    private final ColumnListQuery<Page, Long> orphanPageIdsQuery =
            selectIdsQuery("SELECT {table}.{id} FROM {table} WHERE {table}.document_id=? AND NOT EXISTS (SELECT null FROM page_position WHERE {table}.id=page_position.page_id)");

    /**
     * The second parameter is a flag. Binding false makes the condition true for every row, so all
     * pages of the version are returned; binding true keeps only pages whose position is marked
     * trial.
     */
    private final EntityListQuery<Page> trialPagesQuery =
            selectQuery("SELECT {entity} FROM {table} join page_position ON {table}.id=page_position.page_id WHERE page_position.version_id=?  AND ( ?=false OR page_position.trial=true)");


    public PageDao(AppContext appContext) {
        super(appContext, Page.class);
    }

    @Override
    public List<Long> findOrphanPageIds(long documentId) {
        return orphanPageIdsQuery.execute(documentId);
    }

    @Override
    public void deleteOrphanPages() {
        deleteOrphanPagesStatement.execute();
    }


}
