/*
 * Serves the annotation store through prepared queries on the annotations table and the
 * annotation_to_group link table. Sync reads the table by flag: need_update uuids to fetch,
 * deleted uuids, new rows and modified existing rows, plus a count of all dirty rows. Group links
 * are read for one annotation or all at once. clear empties the links before the annotations.
 */
package app.dao;

import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.RawQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.Annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.reader.AppContext;
import store.AnnotationStore;

/**
 * The annotations table and annotation_to_group, the groups each annotation is filed in (the
 * table the schema upgrade's AnnotationGroupPatch lays down for older stores).
 */
public class AnnotationMarkDao extends BaseDao<Annotation> implements AnnotationStore {
    private final ColumnListQuery<Annotation, String> needUpdateUuids =
            selectIdsQuery("SELECT uuid FROM {table} WHERE need_update=true");
    private final ColumnListQuery<Annotation, String> deletedUuids =
            selectIdsQuery("SELECT uuid FROM {table} WHERE deleted=true");
    /**
     * is_new=false keeps a row that is both new and modified out of this list, so only
     * getNewAnnotations returns it.
     */
    private final EntityListQuery<Annotation> modifiedExisting =
            selectQuery("SELECT {entity} FROM {table} WHERE is_new=false AND modified=true");
    private final EntityListQuery<Annotation> newItems =
            selectQuery("SELECT {entity} FROM {table} WHERE is_new=true");
    /**
     * Counts rows, so a row that is new, modified and deleted at once adds 1, not 3.
     */
    private final IntegerQuery<Annotation> countDirty =
            countQuery("SELECT count(*) FROM {table} WHERE modified=true OR deleted=true OR is_new=true");
    /**
     * There is no WHERE clause, so setSyncMarker writes the same record_version into every row.
     */
    private final UpdateQuery<Annotation> setRecordVersion = writeQuery("UPDATE {table} SET record_version=?");
    private final ColumnListQuery<Annotation, String> groupUuids =
            selectIdsQuery("SELECT group_uuid FROM annotation_to_group WHERE annotation_uuid=?");
    private final RawQuery<Annotation> groupRelations = selectRawQuery("SELECT * FROM annotation_to_group");
    private final UpdateQuery<Annotation> deleteGroupRelations = writeQuery("DELETE FROM annotation_to_group");

    public AnnotationMarkDao(AppContext context) {
        super(context, Annotation.class);
    }

    @Override
    protected void createTables() {
        super.createTables();
        // Created after the base tables. IF NOT EXISTS lets it run again without error, and the
        // unique pair stops one annotation being filed twice in the same group.
        writeQuery("CREATE TABLE IF NOT EXISTS annotation_to_group (annotation_uuid VARCHAR, group_uuid VARCHAR, "
                + "CONSTRAINT UC_Mapping UNIQUE (annotation_uuid,group_uuid))").execute2();
    }

    @Override
    public List<String> getUuidsToFetch() {
        return needUpdateUuids.execute2();
    }

    @Override
    public List<String> getDeletedUuids() {
        return deletedUuids.execute2();
    }

    @Override
    public List<Annotation> getModifiedAnnotations() {
        return modifiedExisting.execute2();
    }

    @Override
    public List<Annotation> getNewAnnotations() {
        return newItems.execute2();
    }

    @Override
    public List<String> getGroupUuids(String annotationUuid) {
        return groupUuids.execute2(annotationUuid);
    }

    @Override
    public List<GroupRelation> getGroupRelations() {
        List<GroupRelation> relations = new ArrayList<>();
        for (Map<String, Object> row : groupRelations.execute2()) {
            // Each raw row is read by column name and cast to String, giving one GroupRelation per
            // row.
            relations.add(new GroupRelation((String) row.get("annotation_uuid"), (String) row.get("group_uuid")));
        }
        return relations;
    }

    @Override
    public String getDefaultGroupUuid() {
        // A fixed uuid, not read from any table.
        return "personal";
    }

    @Override
    public Integer getPendingCount() {
        return countDirty.execute2();
    }

    @Override
    public void setSyncMarker(Integer recordVersion) {
        // A null version is written as 0.
        setRecordVersion.execute2(recordVersion != null ? recordVersion : 0);
    }

    @Override
    public void clear() {
        // Both tables are emptied, the link table first.
        deleteGroupRelations.execute2();
        deleteAll();
    }
}
