/*
 * Query that maps every result row to an entity through the EntityCache and returns them in result
 * order.
 */
package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import app.dao.EntityCache;
import app.dao.EntityMapper;

public class EntityListQuery<T> extends Query<T, List<T>> {

    private final EntityCache<T> rowMapper;

    public EntityListQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, EntityCache<T> rowMapper, String sql) {
        super(mapper, dataSource, sql);
        this.rowMapper = rowMapper;
    }

    @Override
    protected List<T> mapResult(PreparedStatement statement, Object... params) throws SQLException {
        List<T> list = new ArrayList<T>();
        ResultSet rs = statement.executeQuery();

        while (rs.next()) {
            // load receives the ResultSet already positioned on the current row.
            list.add(rowMapper.load(rs));
        }
        // When no rows match, the result is an empty list, not null.
        rs.close();
        return list;
    }

}
