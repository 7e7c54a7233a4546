/*
 * Query that collects the first column of every result row into a list, cast unchecked to R.
 */
package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import app.dao.EntityMapper;

public class ColumnListQuery<T, R> extends Query<T, List<R>> {

    public ColumnListQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        super(mapper, dataSource, sql);
    }

    @Override
    protected List<R> mapResult(PreparedStatement statement, Object... params) throws SQLException {
        // An empty result gives an empty list. A failing query makes Query.execute return null
        // instead.
        List<R> list = new ArrayList<R>();
        ResultSet rs = statement.executeQuery();

        while (rs.next()) {
            //noinspection unchecked
            list.add((R) rs.getObject(1));
        }
        rs.close();
        return list;
    }

}
