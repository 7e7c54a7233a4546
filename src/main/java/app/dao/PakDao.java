/*
 * Persists Pak entities, each looked up and deleted by its login, and reads lists of logins
 * filtered by the activation, blocked and validity flags. The parameterised queries receive their
 * boolean flags from the methods that run them.
 */
package app.dao;

import app.reader.AppContext;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.SingleEntityQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.Pak;
import repository.PakRepository;

import java.util.List;

public class PakDao extends BaseDao<Pak> implements PakRepository {

    /**
     * The activated parameter is bound by each caller. getActivePaks and
     * getActiveLogins both pass TRUE.
     */
    private final EntityListQuery<Pak> activePaksQuery = selectQuery("SELECT {entity} FROM {table} WHERE activated=?");

    private final SingleEntityQuery<Pak> paksByLoginQuery = selectByIdQuery("SELECT {entity} FROM {table} WHERE login=?");

    /**
     * With the flags bound as TRUE then FALSE, this matches paks that are blocked or not marked
     * valid, but only those with no error recorded.
     */
    private final ColumnListQuery<Pak, String> blockedOrInvalidLoginsQuery =
            selectIdsQuery("SELECT login FROM {table} WHERE (blocked=? OR is_valid=? ) AND error IS NULL");

    private final ColumnListQuery<Pak, String> activeLoginsQuery = selectIdsQuery("SELECT {login} FROM {table} WHERE activated=?");

    /**
     * Records an error text against a login; once the error is set, that login no longer appears
     * among the blocked or invalid logins.
     */
    private final UpdateQuery<Pak> markErrorStatement = writeQuery("UPDATE {table} SET error=? WHERE login=?");

    private final ColumnListQuery<Pak, String> namesQuery = selectIdsQuery("SELECT login FROM {table}");

    private final UpdateQuery<Pak> deleteByLoginStatement = writeQuery("DELETE FROM {table} WHERE login=?");

    public PakDao(AppContext appContext) {
        super(appContext, Pak.class);
    }

    @Override
    public Pak findByLogin(String login) {
        return paksByLoginQuery.execute(login);
    }


    @Override
    public List<Pak> getActivePaks() {
        return activePaksQuery.execute(Boolean.TRUE);
    }


    @Override
    public List<String> getBlockedLogins() {
        return blockedOrInvalidLoginsQuery.execute(Boolean.TRUE, Boolean.FALSE);
    }

    @Override
    public List<String> getActiveLogins() {
        return activeLoginsQuery.execute(Boolean.TRUE);
    }

    @Override
    public List<String> findNames() {
        return namesQuery.execute();
    }

    @Override
    public void deleteByLogin(String login) {
        // Removes the row with this login; an unknown login simply affects no rows.
        deleteByLoginStatement.execute(login);
    }
}
