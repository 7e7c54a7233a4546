/*
 * Runs the statement and copies each result row into a new map, for queries whose rows fit no
 * entity type. An empty result gives an empty list.
 */
package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import app.dao.EntityMapper;

/**
 * Returns every row as a map from the lower-case column name to its value, for rows that map to
 * no entity.
 */
public class RawQuery<T> extends Query<T, List<Map<String, Object>>> {

    public RawQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        super(mapper, dataSource, sql);
    }

    @Override
    protected List<Map<String, Object>> mapResult(PreparedStatement statement, Object... params) throws SQLException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ResultSet rs = statement.executeQuery();
        ResultSetMetaData metaData = rs.getMetaData();

        while (rs.next()) {
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Keys use the column label, so an AS alias wins. They are lower-cased with
                // Locale.ROOT so they don't vary with the device language. When two columns have
                // the same label after lower-casing, only the later value is kept.
                row.put(metaData.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
            }
            list.add(row);
        }
        rs.close();
        return list;
    }
}
