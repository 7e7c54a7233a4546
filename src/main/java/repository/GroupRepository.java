/*
 * Extends Repository with the group lookups of sync: an unsynced count and lists of groups or
 * uuids.
 */
package repository;

import com.cyvotra.mylbw.model.Group;
import java.util.List;

/**
 * The stored annotation folders.
 */
public interface GroupRepository extends Repository<Group> {

    int countUnsynced();

    List<String> getDeletedUuids();

    List<Group> getNewGroups();

    List<Group> getModifiedGroups();

    List<String> getGroupsNeedingUpdate();
}
