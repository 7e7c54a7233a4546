/*
 * Update query that runs its DDL only when no table of the given name is found in the connection's
 * metadata.
 */
package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import app.dao.EntityMapper;

public class CreateTableQuery<T> extends UpdateQuery<T> {
    private final String tableName;

    public CreateTableQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql, String tableName) {
        super(mapper, dataSource, sql);
        // With a null tableName, the mapper's table name is used.
        this.tableName = tableName == null ? mapper.getTableName() : tableName;
    }

    @Override
    protected void beforeExecute(Connection connection) throws SkipQueryException, SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        // The name is upper-cased before the lookup, so "users" is searched as "USERS".
        ResultSet resultSet = metaData.getTables(null, null, tableName.toUpperCase(), null);

        // the table already exists, nothing to create
        if (resultSet.next()) {
            // Query.execute then returns fallback(), which is null here, instead of an
            // affected-row count.
            throw new SkipQueryException();
        }
    }
}
