package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import app.dao.EntityMapper;

/**
 * Update statement on an index. The index field and index name are filled into the SQL before the
 * common placeholder expansion, and the affected-row count is returned.
 */
public class IndexUpdateQuery<T> extends Query<T, Integer> {

    private IndexUpdateQuery(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        super(mapper, dataSource, sql);
    }

    /**
     * The constructor is private, so instances are built here, where the index tokens are
     * expanded.
     */
    public static <E> IndexUpdateQuery<E> create(EntityMapper<E> mapper, ConnectionProvider dataSource, String sql, String fieldName) {
        String indexName = mapper.getIndexName(fieldName);
        // With fieldName "email", "{index_field}" becomes "email" and "{index_name}" becomes
        // mapper.getIndexName("email"). Query's constructor then expands the remaining tokens.
        String expandedSql = sql.replace("{index_field}", fieldName).replace("{index_name}", indexName);
        return new IndexUpdateQuery<E>(mapper, dataSource, expandedSql);
    }

    @Override
    protected Integer mapResult(PreparedStatement statement, Object... params) throws SQLException {
        int ar = statement.executeUpdate();
        logger.debug("Affected {} rows.", ar);
        return ar;
    }

}
