package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import app.dao.EntityMapper;

/**
 * Query that returns the first column of the first row, cast unchecked to R.
 */
public class ScalarQuery<T, R> extends Query<T, R> {
    public ScalarQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        super(mapper, dataSource, sql);
    }

    @Override
    protected R mapResult(PreparedStatement statement, Object... params) throws SQLException {
        ResultSet rs = statement.executeQuery();
        R result = null;
        if (rs.next()) {
            // Later rows and columns are ignored.
            result = (R) rs.getObject(1);
        } else {
            // This turns an empty result into an error. Query.execute logs it and returns null,
            // and the message includes the SQL and params.
            throw new SQLException("query can not find any items '" + getSql() + "':" + Arrays.asList(params));
        }

        return result;
    }

}
