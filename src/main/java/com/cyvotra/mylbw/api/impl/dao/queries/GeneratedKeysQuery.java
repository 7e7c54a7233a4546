/*
 * Runs an insert-style statement and returns the keys the database generated for it, one list
 * element per generated row.
 */
package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import app.dao.EntityMapper;

public class GeneratedKeysQuery<T> extends Query<T, List<Object>> {

    public GeneratedKeysQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        super(mapper, dataSource, sql);
    }

    @Override
    protected PreparedStatement prepare(Connection connection, String sql) throws SQLException {
        // Without RETURN_GENERATED_KEYS, getGeneratedKeys below would have no keys to return.
        // Query caches this statement, so the flag stays in effect on later runs.
        return connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    @Override
    protected List<Object> mapResult(PreparedStatement statement, Object... params) throws SQLException {
        // Keys can only be read after the update has run.
        statement.executeUpdate();

        List<Object> list = new ArrayList<Object>();
        ResultSet generatedKeys = statement.getGeneratedKeys();
        String pk = mapper.getPrimaryKeyName();

        while (generatedKeys.next()) {
            // Only the first key column is read. A multi-row insert yields one entry per row, in
            // the order the driver returns them.
            list.add(generatedKeys.getObject(1));
        }
        return list;
    }

}
