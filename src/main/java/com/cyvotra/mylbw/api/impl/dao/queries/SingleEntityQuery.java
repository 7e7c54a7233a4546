package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import app.dao.EntityCache;
import app.dao.EntityMapper;

/**
 * Query that loads at most one entity: the first row of the result, or null when there are none.
 */
public class SingleEntityQuery<T> extends Query<T, T> {

    private final EntityCache<T> rowMapper;

    public SingleEntityQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, EntityCache<T> rowMapper, String sql) {
        super(mapper, dataSource, sql);
        this.rowMapper = rowMapper;
    }

    @Override
    protected T mapResult(PreparedStatement statement, Object... params) throws SQLException {
        T result = null;
        ResultSet s = statement.executeQuery();
        if (s.next()) {
            // Any rows after the first are ignored.
            result = rowMapper.load(s);
        }
        s.close();
        return result;
    }

}
