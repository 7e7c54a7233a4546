/*
 * Persists page positions, which are identified by the pair of version id and position rather than
 * by a single id. The constructor swaps the inherited insert and update queries for ones keyed on
 * that pair, and merge upserts on the same pair. Lookups find one position by version plus either
 * a position or a page, and two composite indexes back these lookups.
 */
package app.dao;

import app.reader.AppContext;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.GeneratedKeysQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.SingleEntityQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.PagePosition;
import repository.PagePositionRepository;

public class PagePositionDao extends BaseDao<PagePosition> implements PagePositionRepository {

    private final IntegerQuery<PagePosition> countOtherVersionsQuery;
    private final SingleEntityQuery<PagePosition> findByPositionQuery;
    private final SingleEntityQuery<PagePosition> findByPageQuery;
    private final UpdateQuery<PagePosition> deleteByVersionStatement;
    private final ColumnListQuery<PagePosition, Integer> trialPositionsQuery;
    private final UpdateQuery<PagePosition> markTrialByPageStatement;

    public PagePositionDao(AppContext appContext) {
        super(appContext, PagePosition.class);

        // Empties the inherited entity cache right after the base constructor runs, before any of
        // this class's queries are built.
        entityCache.clear();

        countOtherVersionsQuery = countQuery("SELECT count(*) FROM {table} WHERE version_id != ? AND page_id=?");

        findByPositionQuery = selectByIdQuery("SELECT {entity} FROM {table} WHERE version_id=? AND position=?");
        findByPageQuery = selectByIdQuery("SELECT {entity} FROM {table} WHERE version_id=? AND page_id=?");

        insertQuery = insertQuery("INSERT INTO {table} ({fields}) VALUES ({parameters})");

        deleteByVersionStatement = writeQuery("DELETE FROM {table} WHERE version_id=?");

        trialPositionsQuery = selectIdsQuery("SELECT position FROM {table} WHERE trial=true  AND version_id=?  ORDER BY position");

        // The update is keyed on version_id and position, so the two WHERE parameters follow the
        // set values and identify the row.
        updateQuery = writeQuery("UPDATE {table} SET {set_fields} WHERE version_id=? AND position=?");

        markTrialByPageStatement = writeQuery("UPDATE {table} SET trial=true WHERE version_id=? AND page_id=?");
    }

    @Override
    public PagePosition findByVersionAndPosition(long versionId, int position) {
        return findByPositionQuery.execute(versionId, position);
    }

    @Override
    public void deleteVersion(long versionId) {
        deleteByVersionStatement.execute(versionId);
    }

    @Override
    protected void createIndexes() {
        super.createIndexes();
        // IF NOT EXISTS lets index creation run again without failing. The two indexes cover the
        // version/page and version/position lookups.
        writeQuery("CREATE INDEX IF NOT EXISTS POSITION_IDX ON page_position(version_id,page_id)").execute();
        writeQuery("CREATE INDEX IF NOT EXISTS POSITION2_IDX ON page_position(version_id,position)").execute();
    }

    @Override
    protected GeneratedKeysQuery<PagePosition> mergeQuery() {
        // MERGE with KEY(version_id,position) updates the row with the same version and position
        // if one exists, and inserts a new row otherwise.
        return insertQuery("MERGE INTO {table} ({fields}) KEY(version_id,position) VALUES ({parameters})");
    }
}
