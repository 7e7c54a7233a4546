package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import app.dao.EntityMapper;

/**
 * Runs a data-changing statement and returns how many rows it affected, logging the count at debug
 * level.
 */
public class UpdateQuery<T> extends Query<T, Integer> {
    public UpdateQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        super(mapper, dataSource, sql);
    }

    @Override
    protected Integer mapResult(PreparedStatement statement, Object... params) throws SQLException {
        // The driver's affected-row count is returned as is. It is null only when execute hits an
        // error or is skipped.
        int ar = statement.executeUpdate();
        logger.debug("Affected {} rows.", ar);
        return ar;
    }

}
