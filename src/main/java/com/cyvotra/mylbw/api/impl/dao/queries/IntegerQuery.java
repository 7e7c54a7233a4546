package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import app.dao.EntityMapper;

/**
 * Scalar query that narrows the single selected value to an int.
 */
public class IntegerQuery<T> extends ScalarQuery<T, Integer> {
    public IntegerQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        super(mapper, dataSource, sql);
    }

    @Override
    protected Integer mapResult(PreparedStatement statement, Object... params) throws SQLException {
        // The value must be a Number. For example, a count returned as Long 42 becomes 42.
        return ((Number)super.mapResult(statement, params)).intValue();
    }
}
