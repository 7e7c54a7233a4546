/*
 * Persists Group entities through the base DAO and keeps a reserved group whose uuid is
 * "personal", which the ordinary save path refuses to touch. Initialization runs the base setup
 * first and then writes the personal group as a master group, getting past the guard by calling
 * the parent save directly. Sync code reads groups by their new, modified, deleted and need_update
 * flags. The bulk delete removes every row except the personal group.
 */
package app.dao;

import app.reader.AppContext;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.Group;
import repository.GroupRepository;

import java.util.List;

public class GroupDao extends BaseDao<Group> implements GroupRepository {

    private final EntityListQuery<Group> newGroupsQuery =
            selectQuery("SELECT {entity} FROM {table} WHERE is_new=true AND deleted=false");

    private final EntityListQuery<Group> modifiedGroupsQuery =
            selectQuery("SELECT {entity} FROM {table} WHERE modified=true AND deleted=false");

    private final ColumnListQuery<Group, String> groupsNeedingUpdateQuery =
            selectIdsQuery("SELECT uuid FROM {table} WHERE need_update=true");


    private final ColumnListQuery<Group, String> deletedUuidsQuery =
            selectIdsQuery("SELECT uuid FROM {table} WHERE deleted=true");

    private final UpdateQuery<Group> markDeletedStatement =
            writeQuery("UPDATE {table} SET deleted=true WHERE uuid=?");

    private final UpdateQuery<Group> deleteByUuidStatement = writeQuery("DELETE FROM {table} WHERE uuid=? ");

    /**
     * A row is counted once even if several of the modified, deleted and is_new flags are set,
     * because the flags are ORed in a single WHERE clause.
     */
    private final IntegerQuery<Group> countUnsyncedQuery =
            countQuery("SELECT count(*) FROM {table} WHERE modified=true OR deleted=true OR is_new=true");


    private final EntityListQuery<Group> activeGroupsQuery =
            selectQuery("SELECT {entity} FROM {table} WHERE deleted=false ORDER BY name");

    private final EntityListQuery<Group> activeMasterGroupsQuery =
            selectQuery("SELECT {entity} FROM {table} WHERE deleted=false  AND is_master=true ORDER BY name");


    private final UpdateQuery<Group> resetVersionStatement =
            writeQuery("UPDATE {table} SET version=0");


    private final UpdateQuery<Group> deleteNonPersonalStatement = writeQuery("DELETE FROM {table} WHERE uuid!='personal'");


    public GroupDao(AppContext appContext) {
        super(appContext, Group.class);
    }


    /**
     * Calls super.save2 rather than this class's override, because the override throws for the
     * personal uuid; the group carries only its uuid and the master flag.
     */
    public void ensurePersonalGroup() {
        Group group = new Group();
        group.setUuid("personal");
        group.setMaster(true);
        super.save2(group);
    }

    public boolean isPersonal(String groupId) {
        return "personal".equals(groupId);
    }

    @Override
    public Group save2(Group group) {
        // A group whose uuid equals "personal" is rejected, so callers can't overwrite the
        // reserved group. A null uuid passes the check, because equals is called on the literal.
        if (isPersonal(group.getUuid()))
            throw new IllegalArgumentException("Attempt to modify user's personal group.");
        return super.save2(group);
    }

    @Override
    public int countUnsynced() {
        return countUnsyncedQuery.execute().intValue();
    }

    @Override
    public void deleteAll() {
        // Keeps the personal group row, so it survives a clear of the table.
        deleteNonPersonalStatement.execute();
    }

    @Override
    public List<String> getDeletedUuids() {
        return deletedUuidsQuery.execute();
    }

    @Override
    public List<Group> getNewGroups() {
        return newGroupsQuery.execute();
    }

    @Override
    public List<Group> getModifiedGroups() {
        return modifiedGroupsQuery.execute();
    }

    @Override
    public List<String> getGroupsNeedingUpdate() {
        return this.groupsNeedingUpdateQuery.execute();
    }

    @Override
    protected void onInit() {
        // Base initialization runs first, and only then is the personal group written, so it is in
        // place once init returns.
        super.onInit();
        ensurePersonalGroup();
    }
}
