package com.cyvotra.mylbw.api.impl.dao.queries;

import core.ConnectionProvider;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import logging.Logger;
import logging.LoggerFactory;
import app.dao.EntityMapper;

/**
 * Runs one SQL statement per instance; subclasses decide how it executes and how results become a
 * value. The constructor expands named tokens from the entity mapper once. execute then gets a
 * connection and lets beforeExecute skip the run. It reuses or prepares the cached statement,
 * binds the parameters and calls mapResult. Runs are serialized on the provider, and the
 * connection is closed in a finally block.
 */
public abstract class Query<T, R> {

    protected static final Logger logger = LoggerFactory.getLogger(Query.class);

    private final ConnectionProvider dataSource;
    private final String sql;
    protected final EntityMapper<T> mapper;
    /**
     * This statement is cached across calls and is only touched inside execute, under the lock on
     * dataSource.
     */
    private PreparedStatement statement;

    public Query(EntityMapper<T> mapper, ConnectionProvider dataSource, String sql) {
        this.mapper = mapper;
        // expandSql reads mapper, so mapper must be assigned first.
        this.sql = expandSql(sql);
        this.dataSource = dataSource;
    }

    private void logOutcome(Logger.LogEvent event, String outcome) {
        if (logger.isTraceEnabled() && event != null) {
            event.setOutcome(outcome);
        }
    }

    private Logger.LogEvent beginLog(Object... params) {
        Logger.LogEvent result = null;
        if (logger.isTraceEnabled()) {
            // Each ? becomes {} so the params can appear in the log line. For example, "WHERE id =
            // ?" with 7 is logged as "WHERE id = {}" with 7. Only trace level returns an event
            // that later gets an outcome.
            result = logger.trace(sql.replaceAll("\\?", "{}"), params);
        } else if (logger.isDebugEnabled()) {
            logger.debug(sql.replaceAll("\\?", "{}"), params);
        }
        return result;
    }

    private String expandSql(String sql) {
        // Each token is swapped by plain text substitution, for example "{table}" for
        // mapper.getTableName(). SQL without tokens is only trimmed.
        return sql.trim().replace("{fields}", mapper.getColumnList())
                .replace("{insert_fields}", mapper.getInsertColumns())
                .replace("{entity}", mapper.getColumnList())
                .replace("{table.entity}", mapper.getQualifiedColumns())
                .replace("{parameters}", mapper.getPlaceholders())
                .replace("{insert_parameters}", mapper.getInsertPlaceholders())
                .replace("{table}", mapper.getTableName())
                .replace("{id}", mapper.getPrimaryKeyName())
                .replace("{login}", mapper.getPrimaryKeyName())
                .replace("{scheme}", mapper.getColumnDefinitions())
                .replace("{set_fields}", mapper.getUpdateAssignments());
    }

    private void bindParameters(PreparedStatement statement, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1, so params[0] binds to index 1.
            statement.setObject(i + 1, params[i]);
        }
    }

    /**
     * Called before the statement is prepared; throwing {@link SkipQueryException} makes
     * {@link #execute(Object...)} return {@link #fallback()} instead.
     */
    protected void beforeExecute(Connection connection) throws SkipQueryException, SQLException {
    }

    public R execute(Object... params) {
        R result = null;
        // All queries sharing the provider wait on this lock, which also guards the cached
        // statement.
        synchronized (dataSource) {
            Connection connection = null;
            Logger.LogEvent event = null;
            try {
                connection = dataSource.getConnection();
                event = beginLog(params);
                beforeExecute(connection);
                // reuse the cached statement while it is still open on the same connection
                if (statement == null || statement.isClosed() || statement.getConnection() != connection) {
                    statement = prepare(connection, sql);
                } else {
                    // This drops the last call's bindings so none carry over when fewer params are
                    // given.
                    statement.clearParameters();
                }
                bindParameters(statement, params);
                result = mapResult(statement, params);
                logOutcome(event, "ok");
            } catch (SkipQueryException ex) {
                logOutcome(event, "skip");
                result = fallback();
            } catch (SQLException ex) {
                // The result stays null, so a caller can't tell an error from a mapping that
                // returned null.
                logOutcome(event, "error");
                logger.error("execute()", ex);
            } finally {
                dataSource.closeConnection(connection);
            }
        }
        return result;
    }

    /**
     * The same as {@link #execute(Object...)}.
     */
    public R execute2(Object... params) {
        return execute(params);
    }

    public String getSql() {
        return sql;
    }

    /**
     * Prepares the statement that is then cached and reused.
     */
    protected PreparedStatement prepare(Connection connection, String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    protected R fallback() {
        return null;
    }

    protected abstract R mapResult(PreparedStatement statement, Object... params) throws SQLException;

    protected static class SkipQueryException extends Exception {
    }
}
